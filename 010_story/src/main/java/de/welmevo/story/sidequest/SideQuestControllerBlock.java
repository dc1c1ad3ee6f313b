/*
 * A controller device that starts the configured side quest's controller logic at its position on
 * a normal use, and asks for a hint when a non-admin player uses it while sneaking. Admins who
 * sneak reconfigure it through the inherited configure step instead.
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

public final class SideQuestControllerBlock extends SideQuestConfiguredBlock {
    public SideQuestControllerBlock(BlockBehaviour.Properties properties) {
        super(properties, box(1, 0, 2, 15, 15, 14));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (configure(state, level, pos, player, hit)) return result(level);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // Sneaking players reach this branch only when they are not admins, because configure
            // has already handled sneaking admins.
            if (player.isShiftKeyDown()) SideQuestManager.requestHint(serverPlayer, state.getValue(QUEST));
            else SideQuestManager.controller(serverPlayer, state.getValue(QUEST), pos);
        }
        return result(level);
    }
}
