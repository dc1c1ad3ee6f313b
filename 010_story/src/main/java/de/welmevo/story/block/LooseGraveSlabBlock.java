/*
 * A low facing slab with no state of its own; using it empty-handed hands level, position and
 * player to the shared claim routine and returns that routine's result unchanged.
 */
package de.welmevo.story.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Loose slab on grave N01 that hands out the LOOSE_GRAVE_SLAB reward through the shared claim
 * logic in ChurchReliefCacheBlock.
 */
public final class LooseGraveSlabBlock extends FacingFurnitureBlock {

    public LooseGraveSlabBlock(final BlockBehaviour.Properties properties) {
        // The plate is 14 by 14 pixels and 4 high, inset one pixel on each side. Being centred, it
        // turns onto itself: east gives x 1 to 15 again.
        super(properties, Block.box(1.0D, 0.0D, 1.0D, 15.0D, 4.0D, 15.0D));
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level,
                                               final BlockPos pos, final Player player, final BlockHitResult hit) {
        // Whatever claim returns, on client or server, becomes this use's result.
        return ChurchReliefCacheBlock.claim(ChurchReliefCacheBlock.Kind.LOOSE_GRAVE_SLAB, level, pos, player);
    }
}
