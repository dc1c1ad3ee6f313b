/*
 * Runs the thirteenth-sign side quest from start to reward inside one test, on blocks placed
 * relative to the player's feet. An admin first takes the kit and inspects a clue block, then logs
 * out. The player then starts the quest, collects three clues, presses the symbol sequence and
 * turns four dials, and the controller reports each stage. The `/nebenquest` command is checked
 * for hints, status and the reset that only admins may use. The helpers `place`, `use` and `last`
 * work on the static level and player, so they need the start of the test to set these first.
 */
package de.welmevo.story;

import static de.welmevo.story.StoryPlay.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.sidequest.SideQuestClueBlock;
import de.welmevo.story.sidequest.SideQuestDialBlock;
import de.welmevo.story.sidequest.SideQuestId;
import de.welmevo.story.sidequest.SideQuestSequenceBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import standin.Host;

/** A side quest from its start block to the reward, with /nebenquest for players and admins. */
class SideQuestTest {
    static Host host;
    static ServerLevel level;
    static ServerPlayer lena;

    @Test
    void theThirteenthSignRunsFromStartToReward() {
        host = StoryHost.start(true);
        level = host.server().overworld();
        ServerPlayer admin = join(host, "Regie", true);
        admin.addTag("welmevo_dialog0_complete");
        // The German reply comes from the command itself, not from a translation key, so it is
        // compared literally.
        assertTrue(say(host, admin, "nebenquest admin kit").startsWith("SideQuest-Bausatz erhalten."));
        assertTrue(admin.getInventory().contains(new ItemStack(StoryContent.HARTMANN_POWER_PANEL_ITEM.get())));
        BlockPos clue = new BlockPos(10, 64, 0);
        level.setBlock(clue, StoryContent.SIDEQUEST_CLUE.get().defaultBlockState(), 3);
        admin.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // A sneaking use with an empty hand on a clue shows the admin which quest and clue the
        // device belongs to instead of collecting it.
        admin.setShiftKeyDown(true);
        host.useItemOn(admin, InteractionHand.MAIN_HAND, clue, Direction.UP);
        assertEquals("SideQuest-Gerät: thirteenth_sign / Hinweis 2", lastMessage(admin));
        host.logout(admin);

        lena = join(host, "Lena", false);
        BlockPos controller = place(StoryContent.SIDEQUEST_CONTROLLER.get().defaultBlockState(), 0, 0);
        // Before the start block is used, the controller reports that the quest has not started.
        use(controller);
        assertEquals("sidequest.welmevo_story.not_started", last());
        use(place(StoryContent.SIDEQUEST_START.get().defaultBlockState(), 1, 0));
        assertEquals("sidequest.welmevo_story.thirteenth_sign.objective.1", last());
        use(controller);
        // The controller lists collected against needed clues, here 0 of 3, and after the three
        // clues it moves on to objective 2.
        assertEquals("sidequest.welmevo_story.thirteenth_sign.missing_clues[0, 3]", last());
        for (int i = 0; i < 3; i++) {
            // Each clue block with CLUE i gives the matching clue item, as the inventory check
            // after it confirms.
            use(place(StoryContent.SIDEQUEST_CLUE.get().defaultBlockState().setValue(SideQuestClueBlock.CLUE, i), 2 + i, 0));
            assertTrue(lena.getInventory().contains(new ItemStack(StoryContent.sideQuestClue(SideQuestId.THIRTEENTH_SIGN, i).get())));
        }
        use(controller);
        assertEquals("sidequest.welmevo_story.thirteenth_sign.objective.2", last());

        BlockPos[] symbols = new BlockPos[4];
        for (int i = 0; i < 4; i++) {
            symbols[i] = place(StoryContent.SIDEQUEST_SEQUENCE.get().defaultBlockState().setValue(SideQuestSequenceBlock.SYMBOL, i), i, 2);
        }
        // Symbol 1 as the first press is wrong. Hints stay locked until another press is made,
        // after which a hint is offered.
        use(symbols[1]);
        assertEquals("sidequest.welmevo_story.thirteenth_sign.sequence_wrong", last());
        assertTrue(say(host, lena, "nebenquest hinweis thirteenth_sign").startsWith("sidequest.welmevo_story.hint_locked"));
        use(symbols[0]);
        assertEquals("sidequest.welmevo_story.hint_available", last());
        // The hint command finds the quest from `Thirteenth-Sign` as well, but an unknown name is
        // answered with an error naming that name.
        assertEquals("sidequest.welmevo_story.thirteenth_sign.hint.2.1", say(host, lena, "nebenquest hinweis Thirteenth-Sign"));
        assertEquals("Unbekannte Nebenquest: dreizehn", say(host, lena, "nebenquest hinweis dreizehn"));
        for (int symbol : SideQuestId.THIRTEENTH_SIGN.sequence()) {
            use(symbols[symbol]);
        }
        assertEquals("sidequest.welmevo_story.thirteenth_sign.objective.3", last());

        int[] targets = SideQuestId.THIRTEENTH_SIGN.dialTargets();
        for (int node = 0; node < 4; node++) {
            BlockPos dial = place(StoryContent.SIDEQUEST_DIAL.get().defaultBlockState().setValue(SideQuestDialBlock.NODE, node), node, 4);
            // Each dial is turned `(target + 1) % 4` times, one step past its target, so the
            // controller refuses. For a target of 3 that is 0 turns.
            for (int turn = 0; turn < (targets[node] + 1) % 4; turn++) {
                use(dial);
            }
        }
        use(controller);
        assertEquals("sidequest.welmevo_story.thirteenth_sign.dial_wrong", last(), "one turn too far each");
        // Three more turns on each dial add up to four steps past the target, which brings every
        // dial back to its target modulo 4.
        for (int node = 0; node < 4; node++) {
            for (int turn = 0; turn < 3; turn++) {
                use(lena.blockPosition().offset(node, 0, 4));
            }
        }
        use(controller);
        assertEquals("sidequest.welmevo_story.thirteenth_sign.reward", last());
        assertTrue(lena.getTags().contains("welmevo_sidequest_reward_thirteenth_sign"));
        assertTrue(lena.getInventory().contains(new ItemStack(StoryContent.RADIO_INSULATOR_TROPHY.get())));
        // The status line shows stage 4 of 4, one hint used and three failed attempts, which
        // counts the wrong sequence presses together with the wrong dial check.
        assertTrue(say(host, lena, "nebenquest status").contains("thirteenth_sign.title · Stufe 4/4 · Hinweise 1/3 · Fehlversuche 3"));
        assertFalse(say(host, lena, "nebenquest admin reset alle").startsWith("Alle"), "players cannot reset");

        // After the admin joins again, resetting everything removes the reward tag and sets the
        // status back to stage 0.
        admin = join(host, "Regie", true);
        assertEquals("Alle SideQuest-Fortschritte wurden zurückgesetzt.", say(host, admin, "nebenquest admin reset alle"));
        assertFalse(lena.getTags().contains("welmevo_sidequest_reward_thirteenth_sign"));
        assertTrue(say(host, lena, "nebenquest status").contains("thirteenth_sign.title · Stufe 0/4"));
    }

    /**
     * Places the state at an offset east and south of the player's current block with flags 3,
     * which both updates neighbours and notifies clients.
     */
    static BlockPos place(BlockState state, int east, int south) {
        BlockPos pos = lena.blockPosition().offset(east, 0, south);
        level.setBlock(pos, state, 3);
        return pos;
    }

    static void use(BlockPos pos) {
        host.useItemOn(lena, InteractionHand.MAIN_HAND, pos, Direction.UP);
    }

    static String last() {
        return lastMessage(lena);
    }
}
