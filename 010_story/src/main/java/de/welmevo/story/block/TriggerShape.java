package de.welmevo.story.block;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Outline shared by the invisible trigger blocks. Only creative players, who build and test the
 * triggers, can see and hit them; for everyone else the outline is empty, so clicks pass through.
 */
public final class TriggerShape {
    public static VoxelShape selection(CollisionContext context) {
        // Contexts without an entity (for example, the level asking on its own) get no outline.
        if (context instanceof EntityCollisionContext entityContext
                && entityContext.getEntity() instanceof Player player
                && player.isCreative()) {
            return Shapes.block();
        }
        return Shapes.empty();
    }

    private TriggerShape() {
    }
}
