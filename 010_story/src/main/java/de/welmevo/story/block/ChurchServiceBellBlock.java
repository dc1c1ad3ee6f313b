package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.ChurchServiceProgress;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Service bell for the last step of the church service ("bell").
 */
public final class ChurchServiceBellBlock extends FacingFurnitureBlock {
    public ChurchServiceBellBlock(BlockBehaviour.Properties properties) {
        super(properties, Block.box(3.0D, 0.0D, 3.0D, 13.0D, 16.0D, 13.0D));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // The bell rings only for an accepted step. A wrong order already rings the failure bell
        // twice through the progress class.
        if (ChurchServiceProgress.bell(player, level, pos)) {
            level.playSound(null, pos, StoryContent.OLD_CHURCH_BELL.get(), SoundSource.BLOCKS, 1.35F, 1.0F);
        }
        return InteractionResult.CONSUME;
    }
}
