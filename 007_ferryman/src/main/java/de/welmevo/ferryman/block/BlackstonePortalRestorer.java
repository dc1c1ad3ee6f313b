/*
 * Every 100 server ticks, if the overworld chunk at the frame's lowest corner is loaded, this
 * fills each empty block of a fixed vertical plane at x 10 with an X-axis travel portal block. The
 * plane spans y 43 to 62 and z -157 to -147. Broken portal blocks come back this way, and only air
 * is ever replaced.
 */
package de.welmevo.ferryman.block;

import de.welmevo.ferryman.FerrymanContent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class BlackstonePortalRestorer {
	private static final int X = 10;
	private static final int MIN_Y = 43;
	private static final int MAX_Y = 62;
	private static final int MIN_Z = -157;
	private static final int MAX_Z = -147;

	public static void onServerTick(ServerTickEvent.Post event) {
		// At the usual 20 ticks per second, this check passes about once every five seconds.
		if (event.getServer().getTickCount() % 100 != 0) {
			return;
		}
		ServerLevel level = event.getServer().getLevel(Level.OVERWORLD);
		if (level == null || !level.hasChunkAt(new BlockPos(X, MIN_Y, MIN_Z))) {
			return;
		}
		BlockState portal = FerrymanContent.TRAVEL_PORTAL.get().defaultBlockState()
				.setValue(BlackstoneTravelPortalBlock.AXIS, Direction.Axis.X);
		for (int y = MIN_Y; y <= MAX_Y; y++) {
			for (int z = MIN_Z; z <= MAX_Z; z++) {
				BlockPos pos = new BlockPos(X, y, z);
				if (level.isEmptyBlock(pos)) {
					level.setBlock(pos, portal, Block.UPDATE_ALL);
				}
			}
		}
	}

	private BlackstonePortalRestorer() {
	}
}
