/*
 * Plays the church service and the church relief puzzle on one started story host, with the test
 * methods run in their @Order so that each builds on the party state the one before left behind. A
 * single player joins once, then blocks are placed, she is moved into or out of reach and the
 * blocks are used. After each step the test asserts chat messages, block state properties,
 * progress flags, inventory counts, sounds and the results of puzzle payloads. Reordering or
 * running a test alone breaks the later ones, which rely on the order item, the solved service and
 * the collected fragments.
 */
package de.welmevo.story;

import static de.welmevo.story.StoryWorld.*;
import static de.welmevo.story.content.StoryContent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import de.welmevo.story.block.ChurchMechanismSymbolBlock;
import de.welmevo.story.block.ChurchReliefPanelBlock;
import de.welmevo.story.block.ChurchVigilCandleBlock;
import de.welmevo.story.block.VaultSealBlock;
import de.welmevo.story.client.ChurchReliefScreen;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.network.PuzzleActionPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Host;

/** ST11: the church service and the church relief, played in the order of the story (states are the party's). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ChurchPuzzleTest {
    /**
     * Shared by all ordered tests, so the world and the player carry over from one test to the
     * next.
     */
    static Host host;
    static ServerLevel level;
    static ServerPlayer anna;
    /**
     * Index 0 to 3 holds fragments 1 to 4; the last test inserts FRAGMENTS.get(4 - field), so
     * field 1 gets fragment 4 and field 4 gets fragment 1.
     */
    static final java.util.List<net.neoforged.neoforge.registries.DeferredItem<?>> FRAGMENTS = java.util.List.of(
        CHURCH_RELIEF_FRAGMENT_1, CHURCH_RELIEF_FRAGMENT_2, CHURCH_RELIEF_FRAGMENT_3, CHURCH_RELIEF_FRAGMENT_4);

    @BeforeAll
    static void start() {
        host = StoryHost.start(true);
        level = host.server().overworld();
        anna = join(host, "Anna", false);
    }

    @Test
    @Order(0)
    void floorReliefSleepsUntilTheServiceAndPuzzleActionsFromOutOfReachAreIgnored() {
        BlockPos floor = put(anna, new BlockPos(40, 64, 40), VAULT_RELIEF_FIELD_1.get());
        BlockPos wall = put(anna, new BlockPos(44, 65, 40), CHURCH_RELIEF_FIELD_2.get());
        // At (42.5, 64, 42.5) both the floor relief at (40, 64, 40) and the wall field at (44, 65,
        // 40) are within reach.
        stand(anna, 42.5, 64, 42.5);
        hold(anna, CHURCH_RELIEF_FRAGMENT_1.get());
        // Before the service the floor relief answers with the dormant message and takes nothing,
        // while the wall field below accepts its fragment.
        use(host, anna, floor);
        assertEquals("message.welmevo_story.relief_mechanism_dormant", lastMessage(anna));
        assertFalse(at(anna, floor).getValue(ChurchReliefPanelBlock.INSERTED));
        hold(anna, CHURCH_RELIEF_FRAGMENT_2.get());
        use(host, anna, wall);
        assertTrue(at(anna, wall).getValue(ChurchReliefPanelBlock.INSERTED));
        // At (60.5, 64, 40.5) the player stands about 16 blocks from the wall field, so the
        // rotation stays at 1; only the in-reach rotate that follows turns it to 2.
        stand(anna, 60.5, 64, 40.5);
        puzzle(host, PuzzleActionPayload.RELIEF_ROTATE, wall, null);
        assertEquals(1, at(anna, wall).getValue(ChurchReliefPanelBlock.ROTATION));
        stand(anna, 42.5, 64, 42.5);
        puzzle(host, PuzzleActionPayload.RELIEF_ROTATE, wall, null);
        assertEquals(2, at(anna, wall).getValue(ChurchReliefPanelBlock.ROTATION));
    }

    @Test
    @Order(1)
    void serviceRunsWaterLightBellOnceTheOrderIsKnownAndAWrongStepRingsTheFailureBell() {
        BlockPos font = put(anna, new BlockPos(2, 64, 10), CHURCH_FONT.get());
        BlockPos candle = put(anna, new BlockPos(4, 64, 10), CHURCH_VIGIL_CANDLE.get());
        BlockPos bell = put(anna, new BlockPos(6, 64, 10), CHURCH_SERVICE_BELL.get());
        BlockPos lectern = put(anna, new BlockPos(8, 64, 10), CHURCH_LECTERN.get());
        BlockPos symbol = put(anna, new BlockPos(5, 67, 14), CHURCH_FRAGMENT_SYMBOL.get());
        // Standing at (5.5, 64, 8.5) keeps the font, candle, bell, lectern and the raised symbol
        // all in reach.
        stand(anna, 5.5, 64, 8.5);

        // Without the order known the font sets no water flag; reading the lectern hands out one
        // order item and marks the order found.
        use(host, anna, font);
        assertEquals("message.welmevo_story.church_service_unknown", lastMessage(anna));
        assertFalse(has(anna, "CHURCH_SERVICE_WATER"));
        use(host, anna, lectern);
        assertEquals(1, count(anna, CHURCH_SERVICE_ORDER.get()));
        assertTrue(has(anna, "CHURCH_SERVICE_ORDER_FOUND"));

        // water, then the bell before the light: all steps wiped, the failure bell rings now and again 26 ticks later
        use(host, anna, font);
        assertTrue(has(anna, "CHURCH_SERVICE_WATER"));
        use(host, anna, bell);
        assertEquals("message.welmevo_story.church_service_wrong", lastMessage(anna));
        assertFalse(has(anna, "CHURCH_SERVICE_WATER"));
        assertFalse(at(anna, candle).getValue(ChurchVigilCandleBlock.LIT));
        assertSame(OLD_CHURCH_BELL.get(), level.lastSound());
        // The lever click replaces the last sound, so the check after 27 ticks passes only if the
        // failure bell rings again after its 26-tick delay.
        level.playSound(null, font, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 1, 1);
        host.tick(27);
        assertSame(OLD_CHURCH_BELL.get(), level.lastSound());

        // Water, then light, then bell: the candle and the symbol light up and the bell solves the
        // sequence; a second bell press only reports the active mechanism.
        use(host, anna, font);
        use(host, anna, candle);
        assertTrue(at(anna, candle).getValue(ChurchVigilCandleBlock.LIT));
        assertTrue(at(anna, symbol).getValue(ChurchMechanismSymbolBlock.LIT));
        use(host, anna, bell);
        assertEquals("message.welmevo_story.church_service_bell", lastMessage(anna));
        assertTrue(has(anna, "CHURCH_SEQUENCE_SOLVED"));
        use(host, anna, bell);
        assertEquals("message.welmevo_story.church_mechanism_active", lastMessage(anna));
    }

    @Test
    @Order(2)
    void reliefCachesGiveTheFragmentsAndTheSolvedFloorReliefOpensTheVaultSeal() {
        // Regie builds the seal around (20, 64, 20) with its centre segment 12 and four relief
        // fields found there, then logs out so only Anna plays on.
        ServerPlayer regie = join(host, "Regie", true);
        stand(regie, 20.5, 65, 20.5);
        host.command(regie, "story siegel bauen");
        BlockPos center = new BlockPos(20, 64, 20);
        assertEquals(12, at(anna, center).getValue(VaultSealBlock.SEGMENT));
        Map<Integer, BlockPos> fields = ChurchReliefPanelBlock.find(level, center);
        assertEquals(4, fields.size());
        host.logout(regie);

        BlockPos first = put(anna, new BlockPos(14, 64, 14), CHURCH_RELIEF_FIRST_CACHE.get());
        BlockPos grave = put(anna, new BlockPos(15, 64, 14), GRAVE_N01_CACHE.get());
        BlockPos rubbing = put(anna, new BlockPos(16, 64, 14), EVELINA_RUBBING_CACHE.get());
        BlockPos throne = put(anna, new BlockPos(17, 64, 14), CHURCH_RELIEF_SECOND_CACHE.get());
        stand(anna, 15.5, 64, 16.5);
        // The first cache refuses before DIALOG_04_STARTED, and the grave still answers unknown
        // right after the mark; in the loop it is used after the first cache, and afterwards
        // OLD_GRAVE_N01_FOUND is set.
        use(host, anna, first);
        assertEquals("message.welmevo_story.church_relief_before_dialog4", lastMessage(anna));
        StageThreeProgress.mark(anna, "DIALOG_04_STARTED");
        use(host, anna, grave);
        assertEquals("message.welmevo_story.grave_n01_unknown", lastMessage(anna));
        for (BlockPos cache : new BlockPos[] {first, grave, rubbing, throne}) {
            use(host, anna, cache);
        }
        assertEquals(1, count(anna, CHURCH_FRAGMENT_NOTE.get()));
        for (var fragment : FRAGMENTS) {
            assertEquals(1, count(anna, fragment.get()));
        }
        assertTrue(has(anna, "OLD_GRAVE_N01_FOUND"));
        // Some packet sent to the player during the caches played the whisper stored under
        // oeffne_es_nicht.
        assertTrue(anna.connection.sentPackets().stream().anyMatch(packet -> packet instanceof ClientboundSoundPacket sound
            && sound.sound().value() == HORROR_WHISPERS.get("oeffne_es_nicht").get()));
        // The second throne cache was already looted in the loop, so it now reports empty.
        use(host, anna, throne);
        assertEquals("message.welmevo_story.relief_cache_empty", lastMessage(anna));

        // fragments go in 4, 3, 2, 1; the screen opens with the last, then swaps 3 and 4, turns each once and checks
        stand(anna, 20.5, 65, 23.5);
        for (int field = 1; field <= 4; field++) {
            hold(anna, FRAGMENTS.get(4 - field).get());
            use(host, anna, fields.get(field));
        }
        // The relief screen is open on the client after the fourth fragment went in.
        assertInstanceOf(ChurchReliefScreen.class, host.client().screen);
        // The reversed arrangement fails the first check; swapping fields 3 and 4 and turning each
        // field once makes the second check pass.
        puzzle(host, PuzzleActionPayload.RELIEF_CHECK, fields.get(1), null);
        assertFalse(has(anna, "CHURCH_RELIEF_SOLVED"));
        puzzle(host, PuzzleActionPayload.RELIEF_SWAP, fields.get(3), fields.get(4));
        fields.values().forEach(pos -> puzzle(host, PuzzleActionPayload.RELIEF_ROTATE, pos, null));
        puzzle(host, PuzzleActionPayload.RELIEF_CHECK, fields.get(1), null);
        assertTrue(has(anna, "CHURCH_RELIEF_SOLVED"));
        // Solving sets the seal's OPENING to 1; 61 ticks later the seal centre and field 1 have
        // turned to air.
        assertEquals(1, at(anna, center).getValue(VaultSealBlock.OPENING));
        host.tick(61);
        assertTrue(at(anna, center).isAir());
        assertTrue(at(anna, fields.get(1)).isAir());
    }
}
