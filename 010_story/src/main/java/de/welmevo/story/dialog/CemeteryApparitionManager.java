/*
 * Every 5 ticks, each player who has DIALOG_04_COMPLETE but not CEMETERY_APPARITION_SEEN gets a
 * scan of the blocks around them for the cemetery trigger block. The first trigger block whose
 * entrance side the player is approaching from is passed to the block's own tryTrigger, and the
 * scan stops there. The direction test measures the player's offset along and across the block's
 * facing.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.block.CemeteryApparitionTriggerBlock;
import de.welmevo.story.content.StoryContent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class CemeteryApparitionManager {
  private static final int RANGE = 15;
  private static final int SIDE_RANGE = 7;
  private static final int VERTICAL_RANGE = 5;

  private CemeteryApparitionManager() {}

  public static void onServerTick(ServerTickEvent.Post event) {
    if (event.getServer().getTickCount() % 5 != 0)
      return;
    for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
      if (!StageThreeProgress.has(player, "DIALOG_04_COMPLETE"))
        continue;
      if (StageThreeProgress.has(player, "CEMETERY_APPARITION_SEEN"))
        continue;
      scan(player);
    }
  }

  private static void scan(ServerPlayer player) {
    BlockPos center = player.blockPosition();
    BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
    // The box is 31 by 11 by 31, which is 10571 block reads per qualifying player per scan; the
    // scan returns after the first match, whatever tryTrigger does.
    for (int dy = -VERTICAL_RANGE; dy <= VERTICAL_RANGE; dy++) {
      for (int dx = -RANGE; dx <= RANGE; dx++) {
        for (int dz = -RANGE; dz <= RANGE; dz++) {
          mutable.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
          BlockState state = player.serverLevel().getBlockState(mutable);
          if (!state.is(StoryContent.CEMETERY_APPARITION_TRIGGER.get()))
            continue;
          if (!isApproachingFromEntrance(player, mutable, state))
            continue;
          CemeteryApparitionTriggerBlock.tryTrigger(player, mutable.immutable(), state);
          return;
        }
      }
    }
  }

  private static boolean isApproachingFromEntrance(ServerPlayer player, BlockPos pos, BlockState state) {
    Direction entranceFacing = state.getValue(HorizontalDirectionalBlock.FACING);
    Vec3 blockCenter = Vec3.atCenterOf(pos);
    Vec3 toPlayer = player.position().subtract(blockCenter);
    // forward is the offset in the block's facing direction. With facing north (step z -1), a
    // player 3 blocks north has toPlayer.z -3, so forward is 3 and is rejected because it exceeds
    // 1.5; 3 blocks south gives -3, which is accepted.
    double forward = toPlayer.x * entranceFacing.getStepX() + toPlayer.z * entranceFacing.getStepZ();
    if (forward > 1.5D || forward < -RANGE)
      return false;
    // side is the offset across the facing, limited to 7 blocks either way, and the height
    // difference to 5.
    double side = toPlayer.x * entranceFacing.getStepZ() - toPlayer.z * entranceFacing.getStepX();
    return Math.abs(side) <= SIDE_RANGE && Math.abs(toPlayer.y) <= VERTICAL_RANGE;
  }
}
