/*
 * Thin furniture block whose box is 12 pixels wide, 8 high and 4 deep. An empty-hand use is handed
 * entirely to ChurchReliefCacheBlock.claim with the CHURCH_SECOND kind, returning whatever result
 * claim gives.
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

public final class ChurchThroneCacheBlock extends FacingFurnitureBlock {

    public ChurchThroneCacheBlock(final BlockBehaviour.Properties properties) {
        super(properties, Block.box(2, 3, 12, 14, 11, 16));
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level,
                                               final BlockPos pos, final Player player, final BlockHitResult hit) {
        return ChurchReliefCacheBlock.claim(ChurchReliefCacheBlock.Kind.CHURCH_SECOND, level, pos, player);
    }
}
