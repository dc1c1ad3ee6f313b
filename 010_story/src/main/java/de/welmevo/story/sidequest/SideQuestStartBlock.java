/*
 * Implements a configurable start block. Outside configuration a server-side click calls
 * SideQuestManager.start for the block's quest, which starts the quest or repeats its current
 * status. On the client the click only returns result(level).
 */
package de.welmevo.story.sidequest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class SideQuestStartBlock extends SideQuestConfiguredBlock {
    public SideQuestStartBlock(BlockBehaviour.Properties properties) {
        super(properties, box(2, 0, 2, 14, 14, 14));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (configure(state, level, pos, player, hit)) return result(level);
        // The manager needs a ServerPlayer, so the start runs only on the server and only for
        // server players.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            SideQuestManager.start(serverPlayer, state.getValue(QUEST));
        }
        return result(level);
    }
}
