/*
 * A valve block whose use toggles OPEN. On the server it stores the new state, plays a click and
 * shows an action-bar message, and opening it also schedules `QuarryPuzzleRestartReset` at the
 * valve's position. The client changes nothing and only reports success.
 */
package de.welmevo.story.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class WaterIntakeValveBlock extends FacingFurnitureBlock implements QuarryWaterNode
{
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    public WaterIntakeValveBlock(BlockBehaviour.Properties properties)
    {
        // The shape spans 2–14 × 1–15 × 5–11 in pixel units and is handed to the parent class.
        super(properties, box(2.0, 1.0, 5.0, 14.0, 15.0, 11.0));
        registerDefaultState(defaultBlockState().setValue(OPEN, false));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit)
    {
        // Computed on both sides, so the sound pitch and the message key follow the new state.
        boolean open = !state.getValue(OPEN);
        if (!level.isClientSide)
        {
            level.setBlock(pos, state.setValue(OPEN, open), Block.UPDATE_ALL);
            if (open)
            {
                // Only opening schedules the reset. Closing does not. On the server side the level
                // is a `ServerLevel`.
                QuarryPuzzleRestartReset.schedule((ServerLevel) level, pos);
            }
            level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.8F, open ? 0.7F : 0.5F);
            // The true flag shows the text in the action bar instead of chat.
            player.displayClientMessage(Component.translatable(open ? "message.welmevo_story.water_valve_open" : "message.welmevo_story.water_valve_closed"), true);
        }
        // Returns SUCCESS on the client, which swings the arm, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        // Keeps the properties the parent registers before it adds OPEN.
        super.createBlockStateDefinition(builder);
        builder.add(OPEN);
    }
}
