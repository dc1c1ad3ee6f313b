/*
 * Implements a configurable block that carries one of four symbols (SYMBOL) for a quest. A plain
 * server-side click lights the block by setting ACTIVE. It then schedules a tick 8 game ticks
 * later and passes the block's quest and symbol to SideQuestManager.enterSymbol, which checks them
 * against the quest's sequence. The scheduled tick switches ACTIVE back off. In configuration the
 * symbol steps from 0 to 3, and after 3 it wraps to 0 while the quest advances. When the inherited
 * configure call handles the click, the method returns without entering a symbol.
 */
package de.welmevo.story.sidequest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class SideQuestSequenceBlock extends SideQuestConfiguredBlock {
    public static final IntegerProperty SYMBOL = IntegerProperty.create("symbol", 0, 3);
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public SideQuestSequenceBlock(BlockBehaviour.Properties properties) {
        super(properties, box(3, 0, 3, 13, 6, 13));
        registerDefaultState(defaultBlockState().setValue(SYMBOL, 0).setValue(ACTIVE, false));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (configure(state, level, pos, player, hit)) return result(level);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // ACTIVE is set before the manager runs, so the block lights up whether the symbol is
            // accepted or rejected.
            level.setBlock(pos, state.setValue(ACTIVE, true), Block.UPDATE_ALL);
            // The scheduled tick after 8 game ticks is what turns the light off again.
            level.scheduleTick(pos, this, 8);
            SideQuestManager.enterSymbol(serverPlayer, state.getValue(QUEST), state.getValue(SYMBOL));
        }
        return result(level);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The guard avoids a block update when the block is already inactive.
        if (state.getValue(ACTIVE)) level.setBlock(pos, state.setValue(ACTIVE, false), Block.UPDATE_ALL);
    }

    @Override
    protected BlockState nextConfiguration(BlockState state) {
        int symbol = state.getValue(SYMBOL);
        // Symbols 0 to 2 step up by one; symbol 3 wraps to 0 and moves the block to the next
        // quest.
        return symbol < 3
                ? state.setValue(SYMBOL, symbol + 1)
                : state.setValue(SYMBOL, 0).setValue(QUEST, state.getValue(QUEST).next());
    }

    @Override
    protected String configurationLabel(BlockState state) {
        // The label shows the raw symbol counted from zero, the same number enterSymbol compares
        // with the quest's sequence.
        return super.configurationLabel(state) + " / Symbol " + state.getValue(SYMBOL);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(SYMBOL, ACTIVE);
    }
}
