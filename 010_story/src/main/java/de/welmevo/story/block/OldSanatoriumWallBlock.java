/*
 * Marks the OLD_WALL_FOUND progress flag and shows the found message in chat on every server-side
 * right-click of this thin wall panel.
 */
package de.welmevo.story.block;

import de.welmevo.story.dialog.StageThreeProgress;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class OldSanatoriumWallBlock extends FacingFurnitureBlock {
    /**
     * The shape is a 3-pixel slab from z 13 to 16 that spans the full block height and width.
     */
    public OldSanatoriumWallBlock(BlockBehaviour.Properties properties) { super(properties, box(0.0D, 0.0D, 13.0D, 16.0D, 16.0D, 16.0D)); }
    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide) {
            StageThreeProgress.mark(player, "OLD_WALL_FOUND");
            // Passing false shows the message in chat rather than in the action bar.
            player.displayClientMessage(Component.translatable("message.welmevo_story.old_wall_found"), false);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
