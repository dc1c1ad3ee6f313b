/*
 * Implements a configurable dial block with four node slots (NODE) that each hold a value from 0
 * to 3 (VALUE). A plain server-side click turns the value forward and plays a click whose pitch
 * rises with the value. It also shows the player the node and value, both counted from one. When
 * the inherited configure call handles the click, the method returns at once.
 * SideQuestManager.scanDials later reads NODE and VALUE from nearby dials of the same quest and
 * compares them with that quest's dial targets.
 */
package de.welmevo.story.sidequest;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class SideQuestDialBlock extends SideQuestConfiguredBlock {
    public static final IntegerProperty NODE = IntegerProperty.create("node", 0, 3);
    public static final IntegerProperty VALUE = IntegerProperty.create("value", 0, 3);

    public SideQuestDialBlock(BlockBehaviour.Properties properties) {
        super(properties, box(2, 0, 2, 14, 13, 14));
        registerDefaultState(defaultBlockState().setValue(NODE, 0).setValue(VALUE, 0));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (configure(state, level, pos, player, hit)) return result(level);
        if (!level.isClientSide) {
            // Masking with 3 keeps the value inside the property's 0..3 range, so 3 wraps to 0 and
            // a fifth click returns the dial to its start.
            int value = (state.getValue(VALUE) + 1) & 3;
            level.setBlock(pos, state.setValue(VALUE, value), Block.UPDATE_ALL);
            // Pitch rises in four steps from 0.75 at value 0 to 1.11 at value 3.
            level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.7f, 0.75f + value * 0.12f);
            // The message uses the old state's NODE, which is valid because only VALUE changed.
            player.displayClientMessage(Component.translatable("sidequest.welmevo_story.dial_value", state.getValue(NODE) + 1, value + 1), true);
        }
        return result(level);
    }

    @Override
    protected BlockState nextConfiguration(BlockState state) {
        int node = state.getValue(NODE);
        // Nodes 0 to 2 step to the next node and reset the value, so a freshly configured dial
        // always starts at 0.
        if (node < 3) return state.setValue(NODE, node + 1).setValue(VALUE, 0);
        // After node 3 the block wraps to node 0 and moves to the next quest, so cycling goes
        // through all four nodes of one quest before changing quest.
        return state.setValue(NODE, 0).setValue(VALUE, 0).setValue(QUEST, state.getValue(QUEST).next());
    }

    @Override
    protected String configurationLabel(BlockState state) {
        // Adds the node number counted from one, matching the number shown in the click message.
        return super.configurationLabel(state) + " / Regler " + (state.getValue(NODE) + 1);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(NODE, VALUE);
    }
}
