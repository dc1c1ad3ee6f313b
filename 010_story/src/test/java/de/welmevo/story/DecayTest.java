/*
 * Drives the admin /verfall commands against a hand-built hollow stone-brick box and checks the
 * world after each step. The house map records the state placed at each shell position, so changed
 * can count how many of them differ: the preview must leave that count at zero, applying must
 * raise it, and undoing must bring it back to zero and empty the history. After that, three
 * decoration blocks are placed and the radius-20 cleanup runs until its completion message
 * arrives.
 */
package de.welmevo.story;

import static de.welmevo.story.StoryPlay.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import de.welmevo.story.content.StoryContent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import standin.Host;

/** /verfall: structural decay previewed, applied, undone and listed, and decay decorations removed. */
class DecayTest {
    @Test
    void structuralDecayIsPreviewedAppliedAndUndoneAndDecorationsAreRemoved() {
        Host host = StoryHost.start(true);
        ServerLevel level = host.server().overworld();
        ServerPlayer admin = join(host, "Regie", true);
        admin.addTag("welmevo_dialog0_complete");
        Map<BlockPos, BlockState> house = new HashMap<>();
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-4, 64, 6), new BlockPos(4, 69, 14))) {
            // A position belongs to the shell when it lies on one of the four side walls (x = -4
            // or 4, z = 6 or 14) or on the roof layer y = 69. For example, (0, 64, 6) is wall,
            // while (0, 65, 10) is interior and stays untouched.
            boolean shell = pos.getX() == -4 || pos.getX() == 4 || pos.getZ() == 6 || pos.getZ() == 14 || pos.getY() == 69;
            if (shell) {
                // BetweenClosed hands out one reused mutable position, so each position is made
                // immutable before it is used as a map key or stored.
                level.setBlock(pos.immutable(), Blocks.STONE_BRICKS.defaultBlockState(), 3);
                house.put(pos.immutable(), Blocks.STONE_BRICKS.defaultBlockState());
            }
        }
        // At (0.5, 64, 0.5) with yaw 0 and pitch 0 the admin looks straight south, toward +z, at
        // the wall z = 6. The "look at the building" commands need that line of sight.
        admin.setPos(0.5, 64, 0.5);
        admin.setYRot(0);
        admin.setXRot(0);

        String preview = say(host, admin, "verfall struktur vorschau 8 100");
        assertTrue(preview.startsWith("Strukturverfall-Vorschau: ") && preview.endsWith("Noch wurde nichts verändert."), preview);
        // The preview reports its result but must not touch a single block.
        assertEquals(0, changed(level, house));
        assertTrue(say(host, admin, "verfall struktur anwenden 8 100").startsWith("Echter Strukturverfall angewendet: "));
        int changes = changed(level, house);
        assertTrue(changes > 0);
        assertTrue(say(host, admin, "verfall struktur verlauf").startsWith("Strukturverfall-Historie: 1/50"));
        // Undo restores every changed shell block, so the count returns to zero and the history is
        // empty afterwards.
        assertTrue(say(host, admin, "verfall struktur rueckgaengig").startsWith("1 Strukturverfall-Durchlauf/Durchläufe mit "));
        assertEquals(0, changed(level, house));
        assertEquals("Die Strukturverfall-Historie ist leer.", say(host, admin, "verfall struktur verlauf"));
        assertEquals("Kein gespeicherter Strukturverfall zum Rückgängigmachen vorhanden.", say(host, admin, "verfall struktur rueckgaengig 2"));
        // A pitch of -90 looks straight up, so no building is in view and the command refuses.
        admin.setXRot(-90);
        assertEquals("Sieh auf das Gebäude, das verwittern soll.", say(host, admin, "verfall struktur vorschau 8 100"));

        // The moss at (3, 64, 3) and the crack at (-5, 70, 0) lie within 20 blocks of the admin.
        // The rubble at (40, 64, 0) is about 39.5 blocks away, which gives the expected count of
        // 2.
        level.setBlock(new BlockPos(3, 64, 3), StoryContent.MOSS_PATCH.get().defaultBlockState(), 3);
        level.setBlock(new BlockPos(-5, 70, 0), StoryContent.WALL_CRACK.get().defaultBlockState(), 3);
        level.setBlock(new BlockPos(40, 64, 0), StoryContent.RUBBLE_PILE.get().defaultBlockState(), 3);
        assertTrue(say(host, admin, "verfall bereinigen 20").startsWith("Verfallsbereinigung gestartet: Radius 20."));
        await(host, () -> lastMessage(admin).startsWith("Verfallsbereinigung abgeschlossen"));
        assertEquals("Verfallsbereinigung abgeschlossen: 2 Dekorationen entfernt.", lastMessage(admin));
        assertTrue(level.getBlockState(new BlockPos(3, 64, 3)).isAir());
        assertFalse(level.getBlockState(new BlockPos(40, 64, 0)).isAir(), "outside the radius");
    }

    /**
     * Counts the recorded positions whose current state differs from the one placed; 0 means the
     * box is exactly as built.
     */
    static int changed(ServerLevel level, Map<BlockPos, BlockState> house) {
        return (int) house.entrySet().stream().filter(entry -> !level.getBlockState(entry.getKey()).equals(entry.getValue())).count();
    }
}
