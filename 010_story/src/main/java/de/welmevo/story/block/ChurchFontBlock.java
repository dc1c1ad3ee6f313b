/*
 * A baptismal font block: on the server, using it asks ChurchServiceProgress to accept the water
 * step, and the basin splashes only when that step is accepted.
 */
package de.welmevo.story.block;

import de.welmevo.story.dialog.ChurchServiceProgress;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Baptismal font for the first step of the church service ("water").
 */
public final class ChurchFontBlock extends FacingFurnitureBlock {
    public ChurchFontBlock(BlockBehaviour.Properties properties) {
        // In sixteenths of a block: 12 by 12 wide, from 2 to 14, and 15 high.
        super(properties, Block.box(2.0D, 0.0D, 2.0D, 14.0D, 15.0D, 14.0D));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client answers SUCCESS at once; the step itself is only decided on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // An accepted step splashes the basin; the progress class shows every message.
        if (ChurchServiceProgress.water(player, level, pos) && level instanceof ServerLevel serverLevel) {
            // 16 splash particles just above the centre of the block, spread 0.3 sideways and 0.05
            // up, at speed 0.1.
            serverLevel.sendParticles(ParticleTypes.SPLASH, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                    16, 0.3, 0.05, 0.3, 0.1);
        }
        // CONSUME is returned whether or not the step was accepted.
        return InteractionResult.CONSUME;
    }
}
