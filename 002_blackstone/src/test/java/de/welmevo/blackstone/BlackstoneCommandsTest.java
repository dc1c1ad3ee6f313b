package de.welmevo.blackstone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import de.welmevo.blackstone.content.BlackstoneContent;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.Test;
import standin.Host;

class BlackstoneCommandsTest {
    private static final String HELP = "Blackstone World: /bst pos1, /bst pos2, /bst vegetation <2-128>, /bst analyse, /bst vorschau <1-5>, "
        + "/bst anwenden <1-5>, /bst undo, /bst licht reparieren <0-16>";

    @Test
    void onlyPlayersWithTheAdminPermissionReachBst() {
        Host host = BlackstoneHost.start();
        ServerPlayer visitor = host.login("Besucher", false);
        ServerPlayer admin = host.login("Verwalter", true);

        host.command(visitor, "/bst");
        host.command(admin, "/bst");

        // the node hides /bst from the visitor: the dispatcher does not know the command
        assertEquals(1, visitor.receivedMessages().size());
        assertTrue(BlackstoneHost.lastMessage(visitor).startsWith("Unknown command"), BlackstoneHost.lastMessage(visitor));
        assertEquals(HELP, BlackstoneHost.lastMessage(admin));
        host.logout(visitor);
        host.logout(admin);
    }

    @Test
    void decayIsAppliedAndUndoneThroughTheUndoFile() throws Exception {
        Host host = BlackstoneHost.start();
        ServerLevel level = host.server().overworld();
        ServerPlayer player = host.login("Baumeister", true);
        // A roofless ruin: cobblestone floor, stone brick walls with glass windows, a glowstone lamp.
        BlockPos min = new BlockPos(2000, 70, 2000);
        BlockPos max = min.offset(9, 5, 9);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            boolean wall = pos.getX() == min.getX() || pos.getX() == max.getX() || pos.getZ() == min.getZ() || pos.getZ() == max.getZ();
            if (pos.getY() == min.getY()) {
                level.setBlock(pos, Blocks.COBBLESTONE.defaultBlockState(), 3);
            } else if (wall) {
                boolean window = pos.getY() == min.getY() + 2 && (pos.getX() + pos.getZ()) % 3 == 0;
                level.setBlock(pos, (window ? Blocks.GLASS : Blocks.STONE_BRICKS).defaultBlockState(), 3);
            }
        }
        level.setBlock(min.offset(5, 1, 5), Blocks.GLOWSTONE.defaultBlockState(), 3);
        Map<BlockPos, BlockState> before = snapshot(level, min, max.above(2));

        host.command(player, "/bst analyse");
        assertEquals("Bitte zuerst /bst pos1 und /bst pos2 setzen.", BlackstoneHost.lastMessage(player));
        player.teleportTo(min.getX() + 0.5, min.getY(), min.getZ() + 0.5);
        host.command(player, "/bst pos1");
        player.teleportTo(max.getX() + 0.5, max.getY(), max.getZ() + 0.5);
        host.command(player, "/bst pos2");
        // The player steps out of the region, or its own protection would cover the corner.
        player.teleportTo(min.getX() - 20.5, min.getY(), min.getZ() - 20.5);
        host.command(player, "/bst analyse");
        assertTrue(BlackstoneHost.lastMessage(player).startsWith("Blackstone-Analyse: 600 Blöcke, "), BlackstoneHost.lastMessage(player));
        host.command(player, "/bst verfall vorschau 5");
        assertEquals(before, snapshot(level, min, max.above(2)));

        host.command(player, "/bst anwenden 5");
        String applied = BlackstoneHost.lastMessage(player);
        assertTrue(applied.startsWith("Verfall Stufe 5 angewendet: "), applied);
        int changes = Integer.parseInt(applied.substring("Verfall Stufe 5 angewendet: ".length(), applied.indexOf(" Änderungen")));
        assertTrue(changes > 0);
        assertNotEquals(before, snapshot(level, min, max.above(2)));
        Path undoFile = host.server().getWorldPath(LevelResource.ROOT).resolve("blackstone_world").resolve("undo_" + player.getUUID() + ".nbt");
        assertEquals(1, NbtIo.readCompressed(undoFile, NbtAccounter.unlimitedHeap()).getList("operations", 10).size());

        host.command(player, "/bst undo");
        assertEquals(changes + " Blöcke vollständig wiederhergestellt.", BlackstoneHost.lastMessage(player));
        assertEquals(before, snapshot(level, min, max.above(2)));
        assertTrue(Files.isRegularFile(undoFile));
        assertEquals(0, NbtIo.readCompressed(undoFile, NbtAccounter.unlimitedHeap()).getList("operations", 10).size());
        host.command(player, "/bst undo");
        assertEquals("Keine Verfallsänderung zum Rückgängigmachen vorhanden.", BlackstoneHost.lastMessage(player));
        host.logout(player);
    }

    @Test
    void vegetationGrowsOnOpenGrassButNotNearModBlocks() {
        Host host = BlackstoneHost.start();
        ServerLevel level = host.server().overworld();
        ServerPlayer player = host.login("Gaertner", true);
        BlockPos center = new BlockPos(3000, 80, 3000);
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-4, -1, -4), center.offset(4, -1, 4))) {
            level.setBlock(pos, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        }
        BlockPos modBlock = center.offset(-4, 0, -4);
        level.setBlock(modBlock, BlackstoneContent.WEATHERED_BRICKS.get().defaultBlockState(), 3);
        player.teleportTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5);

        host.command(player, "/bst vegetation 4");

        String message = BlackstoneHost.lastMessage(player);
        assertTrue(message.matches("Vegetation im Radius 4: [1-9][0-9]* freie Grasflächen begrünt; [1-9][0-9]* Flächen nahe Mod-/Storyinhalten ausgelassen\\."), message);
        long plants = 0;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-4, 0, -4), center.offset(4, 0, 4))) {
            plants += level.getBlockState(pos).is(Blocks.SHORT_GRASS) || level.getBlockState(pos).is(Blocks.DANDELION) || level.getBlockState(pos).is(Blocks.POPPY) ? 1 : 0;
        }
        assertTrue(plants > 0);
        host.logout(player);
    }

    @Test
    void lightRepairClearsLightThatNoSourceHoldsAnyMore() {
        Host host = BlackstoneHost.start();
        ServerLevel level = host.server().overworld();
        ServerPlayer player = host.login("Lampenwart", true);
        BlockPos lamp = new BlockPos(4000, 90, 4000);
        player.teleportTo(lamp.getX() + 3.5, lamp.getY(), lamp.getZ() + 0.5);
        level.setBlock(lamp, Blocks.GLOWSTONE.defaultBlockState(), 3);
        host.tick(1);
        assertEquals(14, level.getBrightness(LightLayer.BLOCK, lamp.east()));
        // The lamp goes without a light update (as when the chunk is edited outside the game): its light stays.
        level.blockMap().remove(lamp);
        host.tick(1);
        assertEquals(14, level.getBrightness(LightLayer.BLOCK, lamp.east()));

        host.command(player, "/bst licht reparieren 0");
        host.tick(1);

        assertEquals("Blocklicht wird in 1 Chunks vollständig neu aufgebaut. Reale Lichtquellen bleiben erhalten.", BlackstoneHost.lastMessage(player));
        assertEquals(0, level.getBrightness(LightLayer.BLOCK, lamp.east()));
        host.logout(player);
    }

    private static Map<BlockPos, BlockState> snapshot(ServerLevel level, BlockPos min, BlockPos max) {
        Map<BlockPos, BlockState> states = new HashMap<>();
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            states.put(pos.immutable(), level.getBlockState(pos));
        }
        return states;
    }
}
