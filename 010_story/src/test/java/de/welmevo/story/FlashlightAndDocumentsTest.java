/*
 * These tests run in a fixed order against one story host and one shared player, covering the
 * flashlight, readable documents and their archive, framed documents, the station map and the
 * horror whisper triggers. Each test puts its blocks at its own x range (0–2, 20, 30, 40, from 53
 * on), so blocks left by one test do not get in the way of the next. The player field is
 * reassigned whenever the player rejoins or respawns, so later tests must always read the field
 * rather than keep an old reference.
 */
package de.welmevo.story;

import static de.welmevo.story.StoryWorld.*;
import static de.welmevo.story.content.StoryContent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import de.welmevo.story.block.FlashlightPickupBlock;
import de.welmevo.story.client.DocumentCollectionScreen;
import de.welmevo.story.client.DocumentScreen;
import de.welmevo.story.client.StationMapScreen;
import de.welmevo.story.item.StoryDocumentFrameProtection;
import de.welmevo.story.network.DocumentCollectionPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Host;

/** ST18 flashlight, ST19 documents, ST29 station map, ST30 horror audio. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FlashlightAndDocumentsTest {
    static Host host;
    static ServerLevel level;
    /**
     * Replaced on rejoin and respawn, so it always refers to the player object that is currently
     * online.
     */
    static ServerPlayer anna;

    @BeforeAll
    static void start() {
        host = StoryHost.start(true);
        level = host.server().overworld();
        anna = join(host, "Anna", false);
    }

    @Test
    @Order(1)
    void flashlightFromTheCabinetLightsWhereThePlayerGoesAndGoesOutWhenSwitchedOff() {
        // Cabinet at x 0 and pickup at x 2 on the same row, with the player standing between them
        // at x 1.5 so one spot serves both.
        BlockPos cabinet = put(anna, new BlockPos(0, 64, 30), FLASHLIGHT_CABINET.get());
        BlockPos pickup = put(anna, new BlockPos(2, 64, 30), FLASHLIGHT_PICKUP.get());
        stand(anna, 1.5, 64, 28.5);
        use(host, anna, cabinet);
        // A second use of the same cabinet gives nothing and only reports that the flashlight was
        // already claimed.
        use(host, anna, cabinet);
        assertEquals("message.welmevo_story.flashlight_cabinet_already_claimed", lastMessage(anna));
        // The world's own pickup refuses a player who already carries a flashlight, so the count
        // stays at 1.
        use(host, anna, pickup);
        assertEquals(1, count(anna, OLD_FLASHLIGHT.get()), "the world's pickup gives none to a player who has one");
        // Setting PLACED_BY_PLAYER turns the same block into a player-placed pickup; that kind
        // hands out a flashlight even to a holder and then removes itself.
        level.setBlock(pickup, at(anna, pickup).setValue(FlashlightPickupBlock.PLACED_BY_PLAYER, true), 3);
        use(host, anna, pickup);
        assertEquals(2, count(anna, OLD_FLASHLIGHT.get()));
        assertTrue(at(anna, pickup).isAir(), "a player's pickup is taken up");

        // The assertion below proves that the cabinet's flashlight landed in hotbar slot 0.
        anna.getInventory().selected = 0;
        assertTrue(anna.getMainHandItem().is(OLD_FLASHLIGHT.get()));
        host.useItem(anna, InteractionHand.MAIN_HAND);
        assertEquals("message.welmevo_story.flashlight_on", lastMessage(anna));
        // Two ticks let the light appear; the player stands at block x 1, y 64, z 28, so the eye
        // block checked next is one above, at 1, 65, 28.
        host.tick(2);
        BlockPos eye = new BlockPos(1, 65, 28);
        assertTrue(at(anna, eye).is(FLASHLIGHT_LIGHT.get()));
        // Moving four blocks east moves the light with the player to the eye block offset by 4 on
        // x.
        stand(anna, 5.5, 64, 28.5);
        host.tick(2);
        assertTrue(at(anna, eye.offset(4, 0, 0)).is(FLASHLIGHT_LIGHT.get()));
        // The light left behind is only cleared at a later check, which is why it is still tested
        // after 40 ticks.
        host.tick(40);
        assertTrue(at(anna, eye).isAir(), "the old light goes at its next check");
        host.useItem(anna, InteractionHand.MAIN_HAND);
        // Switching off removes the current light at once; no tick runs before the check.
        assertEquals("message.welmevo_story.flashlight_off", lastMessage(anna));
        assertTrue(at(anna, eye.offset(4, 0, 0)).isAir());

        // The light is switched on again so the logout below has a burning light to put out.
        host.useItem(anna, InteractionHand.MAIN_HAND);
        host.tick(2);
        ServerPlayer ben = join(host, "Ben", false);
        host.logout(anna);
        assertTrue(at(anna, eye.offset(4, 0, 0)).isAir(), "logging out puts it out");
        // Rejoining gives the later tests a live player again, and the second player leaves only
        // after that rejoin.
        anna = join(host, "Anna", false);
        host.logout(ben);
    }

    @Test
    @Order(2)
    void readingDocumentsMarksThemReadOpensTheReaderAndFilesThemInTheArchive() {
        stand(anna, 20.5, 64, 28.5);
        // Clearing the inventory makes every count below start from zero.
        anna.getInventory().clearContent();
        hold(anna, QUARRY_SHIFT_BOOK.get());
        // Using the shift book opens the reader, sets the read tag, marks the sanatorium objective
        // and moves the copy into a newly given archive.
        host.useItem(anna, InteractionHand.MAIN_HAND);
        assertInstanceOf(DocumentScreen.class, host.client().screen);
        assertTrue(anna.getTags().contains("welmevo_read_quarry_shift_book"));
        assertTrue(has(anna, "SANATORIUM_OBJECTIVE"));
        assertEquals(0, count(anna, QUARRY_SHIFT_BOOK.get()), "the copy goes into the archive");
        assertEquals(1, count(anna, DOCUMENT_ARCHIVE.get()));

        BlockPos holder = put(anna, new BlockPos(20, 64, 30), PATIENT_FILE_HOLDER.get());
        // Closing the screen first proves that the holder opened a fresh reader, not that the
        // earlier one stayed open.
        host.client().setScreen(null);
        use(host, anna, holder);
        assertInstanceOf(DocumentScreen.class, host.client().screen);
        assertTrue(has(anna, "PATIENT_FILE_0317_FOUND"));

        // No bound is needed because the archive is known to be in the inventory (asserted above);
        // the loop only moves the selected slot onto it.
        while (!anna.getMainHandItem().is(DOCUMENT_ARCHIVE.get())) {
            anna.getInventory().selected++;
        }
        host.useItem(anna, InteractionHand.MAIN_HAND);
        host.tick(1);
        assertInstanceOf(DocumentCollectionScreen.class, host.client().screen);
        // The reduce keeps only the last archive payload sent, which must list both documents read
        // so far.
        assertEquals(List.of("patient_file_0317", "quarry_shift_book"),
            anna.connection.sentPayloads().stream().filter(DocumentCollectionPayload.class::isInstance).map(DocumentCollectionPayload.class::cast)
                .reduce((first, second) -> second).orElseThrow().documentIds());

        // the archive cannot be thrown away, and death does not take it (nor the flashlight)
        assertFalse(anna.drop(true));
        assertEquals(1, count(anna, DOCUMENT_ARCHIVE.get()));
        // Added back because the inventory was cleared earlier in this test.
        anna.getInventory().add(new ItemStack(OLD_FLASHLIGHT.get()));
        anna.hurt(level.damageSources().generic(), 1000);
        // Any item dropped by the 1000-damage death would lie within 3 blocks of the death spot.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(anna.blockPosition()).inflate(3));
        assertTrue(drops.stream().noneMatch(drop -> drop.getItem().is(DOCUMENT_ARCHIVE.get()) || drop.getItem().is(OLD_FLASHLIGHT.get())));
        // Respawn returns a new player object, and one tick later both kept items are back in its
        // inventory.
        anna = host.respawn(anna);
        host.tick(1);
        assertEquals(1, count(anna, DOCUMENT_ARCHIVE.get()));
        assertEquals(1, count(anna, OLD_FLASHLIGHT.get()));
    }

    @Test
    @Order(3)
    void framedDocumentsAreProtectedReadInPlaceAndPutBackWhenBroken() {
        BlockPos wall = put(anna, new BlockPos(30, 65, 31), Blocks.STONE);
        stand(anna, 30.5, 64, 28.5);
        // The stone sits at z 31 and the frame hangs on its north side at z 30, facing the player.
        ItemFrame frame = new ItemFrame(level, wall.north(), Direction.NORTH);
        frame.setItem(new ItemStack(SEALED_LETTER.get()), false);
        level.addFreshEntity(frame);
        // Adding the frame with a document in it is enough to make it invisible, invulnerable and
        // tagged.
        assertTrue(frame.isInvisible() && frame.isInvulnerable() && frame.getTags().contains(StoryDocumentFrameProtection.PROTECTED_TAG));
        host.interact(anna, frame, InteractionHand.MAIN_HAND);
        assertTrue(anna.getTags().contains("welmevo_read_sealed_letter"));
        assertTrue(frame.getItem().is(SEALED_LETTER.get()), "reading leaves the letter in its frame");
        frame.discard();
        host.tick(1);
        // Only living frames within one block of the wall are counted, so the discarded frame does
        // not count; exactly one new frame holding the letter must be there.
        List<ItemFrame> frames = level.getEntitiesOfClass(ItemFrame.class, new AABB(wall).inflate(1), Entity::isAlive);
        assertEquals(1, frames.size());
        assertTrue(frames.getFirst().getItem().is(SEALED_LETTER.get()));
    }

    @Test
    @Order(4)
    void stationMapStandAndItemOpenTheMapScreen() {
        BlockPos stand = put(anna, new BlockPos(40, 64, 30), STATION_MAP_STAND.get());
        stand(anna, 40.5, 64, 28.5);
        host.client().setScreen(null);
        // An empty hand means the map screen is opened by the stand itself and not by a held item.
        hold(anna, null);
        use(host, anna, stand);
        assertInstanceOf(StationMapScreen.class, host.client().screen);
        host.client().setScreen(null);
        hold(anna, STATION_MAP.get());
        host.useItem(anna, InteractionHand.MAIN_HAND);
        assertInstanceOf(StationMapScreen.class, host.client().screen);
    }

    @Test
    @Order(5)
    void eachOfTheTwentySixWhispersPlaysOnceToThePlayerWhoStepsInAndItsItemPreviewsIt() {
        assertEquals(26, HORROR_WHISPER_IDS.size());
        // x is raised by 3 before each placement, so the 26 triggers stand at x 53, 56, … up to
        // 128.
        int x = 50;
        for (String id : HORROR_WHISPER_IDS) {
            SoundEvent whisper = HORROR_WHISPERS.get(id).get();
            BlockPos trigger = put(anna, new BlockPos(x += 3, 64, 30), HORROR_AUDIO_TRIGGERS.get(id).get());
            // Each trigger is entered twice, stepping onto z 30.5 for a tick and back to z 28.5;
            // the count of 1 then shows the second visit stays silent.
            for (int visit = 0; visit < 2; visit++) {
                stand(anna, x + 0.5, 64, 30.5);
                host.tick(1);
                stand(anna, x + 0.5, 64, 28.5);
            }
            assertEquals(1, whispers(whisper), id);
            assertTrue(anna.getTags().contains("welmevo_horror_whisper_" + id));
            hold(anna, HORROR_AUDIO_PREVIEWS.get(id).get());
            host.useItem(anna, InteractionHand.MAIN_HAND);
            // The preview item plays the same whisper once more, so the total becomes 2.
            assertEquals(2, whispers(whisper), id);
            // The stone goes two blocks north of the trigger and one lower; using the held preview
            // item on it places a trigger on top of it, at the trigger's position shifted two
            // blocks north.
            use(host, anna, put(anna, trigger.offset(0, 0, -2).below(), Blocks.STONE));
            assertTrue(at(anna, trigger.offset(0, 0, -2)).is(HORROR_AUDIO_TRIGGERS.get(id).get()), "the item places its trigger");
        }
    }

    /**
     * Counts every sound packet sent to the player since the test began whose sound is this event,
     * compared by identity.
     */
    private static long whispers(SoundEvent whisper) {
        return anna.connection.sentPackets().stream().filter(packet -> packet instanceof ClientboundSoundPacket sound && sound.sound().value() == whisper).count();
    }
}
