/*
 * A clue block that a player uses to discover one of three clues for the side quest selected in
 * its block state. Sneaking admins reconfigure it through the inherited configure step, which
 * cycles the clue index and then the quest. Any other use on the server reports the quest and clue
 * to SideQuestManager.discover.
 */
package de.welmevo.story.sidequest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class SideQuestClueBlock extends SideQuestConfiguredBlock {
    /**
     * CLUE allows only 0 to 2, which matches the three low bits that SideQuestData.Progress tests
     * in hasAllClues.
     */
    public static final IntegerProperty CLUE = IntegerProperty.create("clue", 0, 2);

    public SideQuestClueBlock(BlockBehaviour.Properties properties) {
        super(properties, box(1, 0, 1, 15, 10, 15));
        // defaultBlockState already carries the QUEST default from the superclass, so only CLUE is
        // set here.
        registerDefaultState(defaultBlockState().setValue(CLUE, 0));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Configuration takes priority, so a sneaking admin cannot discover clues with this block.
        if (configure(state, level, pos, player, hit)) return result(level);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            SideQuestManager.discover(serverPlayer, state.getValue(QUEST), state.getValue(CLUE));
        }
        return result(level);
    }

    @Override
    protected BlockState nextConfiguration(BlockState state) {
        int clue = state.getValue(CLUE);
        // Steps through every clue before moving to the next quest: clue 2 of one quest becomes
        // clue 0 of the next quest, while clue 0 simply becomes clue 1.
        return clue < 2 ? state.setValue(CLUE, clue + 1)
                : state.setValue(CLUE, 0).setValue(QUEST, state.getValue(QUEST).next());
    }

    @Override
    protected String configurationLabel(BlockState state) {
        // Clues are shown to the admin numbered 1 to 3, not from 0.
        return super.configurationLabel(state) + " / Hinweis " + (state.getValue(CLUE) + 1);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(CLUE);
    }
}
