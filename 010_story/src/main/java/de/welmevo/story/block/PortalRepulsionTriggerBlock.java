/*
 * Provides an invisible trigger volume that players can walk through. The first time a server
 * player enters it, they hear a whisper, get shoved backwards and slightly upwards, and see smoke
 * and soul particles and a screen fade. A StageThreeProgress flag stored per player makes sure the
 * effect fires once per player and never repeats.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.network.ScreenFadePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PortalRepulsionTriggerBlock extends Block {
    /**
     * Progress flag that records this player has already been repelled.
     */
    private static final String STATE = "PORTAL_REPULSION_HEARD";

    public PortalRepulsionTriggerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return TriggerShape.selection(context);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An empty collision shape lets players walk into the block's space instead of stopping at
        // its face.
        return Shapes.empty();
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!(level instanceof ServerLevel serverLevel) || !(entity instanceof ServerPlayer player)) {
            return;
        }

        // Marks the flag right away, so the next entityInside calls, which keep arriving while the
        // player stands inside, return here.
        if (StageThreeProgress.has(player, STATE)) {
            return;
        }

        StageThreeProgress.mark(player, STATE);
        player.playNotifySound(StoryContent.HORROR_WHISPERS.get("verschwinde_hier").get(),
                SoundSource.AMBIENT, 1.0F, 1.0F);

        // Push the player back, away from the direction they are looking
        Vec3 look = player.getLookAngle();
        Vec3 flatLook = new Vec3(look.x, 0.0D, look.z);
        // When the player looks almost straight up or down, the horizontal part is shorter than
        // 0.1, so it falls back to +z before normalizing.
        if (flatLook.lengthSqr() < 0.01D) {
            flatLook = new Vec3(0.0D, 0.0D, 1.0D);
        }
        // Points the push opposite the view. Looking along +x gives a velocity of (-0.92, 0, 0).
        flatLook = flatLook.normalize().scale(-0.92D);

        player.setDeltaMovement(flatLook.x, 0.28D, flatLook.z);
        // Flags the velocity change so the server sends it to the client, which controls the
        // player's own movement.
        player.hurtMarked = true;

        serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 0.35D, player.getZ(),
                34, 0.6D, 0.35D, 0.6D, 0.045D);
        serverLevel.sendParticles(ParticleTypes.SOUL, player.getX(), player.getY() + 0.6D, player.getZ(),
                18, 0.48D, 0.55D, 0.48D, 0.055D);
        // Asks only this player's client to play a screen fade.
        PacketDistributor.sendToPlayer(player, new ScreenFadePayload(2, 8));
    }
}
