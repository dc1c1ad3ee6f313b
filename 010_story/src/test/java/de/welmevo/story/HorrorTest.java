/*
 * These tests follow one player in a fixed order through the story's horror features: the
 * objective heartbeat, the permanent night, the horror director's phases, road horror and the
 * church sky, the church bell puzzle with its warning whispers, and two apparitions. The player is
 * only created in the Order(0) test, so all later tests depend on it running first. Stage marks
 * and read documents pile up from one test to the next, and several expectations rely on stages
 * set earlier. The helpers put blocks a given number of blocks east of the player's current block,
 * use a block with an empty hand, and count sound packets or visual-only lightning.
 */
package de.welmevo.story;

import static de.welmevo.story.StoryPlay.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import de.welmevo.story.client.DialogZeroStartScreen;
import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.network.CemeteryApparitionPayload;
import de.welmevo.story.network.ChurchHorrorPayload;
import de.welmevo.story.network.ChurchSkyPayload;
import de.welmevo.story.network.HorrorDirectorPayload;
import de.welmevo.story.network.HorrorEventPayload;
import de.welmevo.story.network.ObjectivePayload;
import de.welmevo.story.network.RoadHorrorPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import de.welmevo.story.block.CemeteryApparitionTriggerBlock;
import standin.Host;

/** The horror systems, the apparitions and the objective heartbeat as one player, Hanna, meets them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HorrorTest {
    static Host host;
    static ServerLevel level;
    /**
     * Set inside the first test rather than in start(), so every later test depends on that test
     * having run.
     */
    static ServerPlayer hanna;

    @BeforeAll
    static void start() {
        host = StoryHost.start(true);
        level = host.server().overworld();
    }

    @Test
    @Order(0)
    void theObjectiveHeartbeatReachesTheClientAndItsEndCleansUp() {
        hanna = join(host, "Hanna", false);
        // Forty ticks are enough for at least two objective payloads to arrive.
        host.tick(40);
        assertTrue(sent(hanna, ObjectivePayload.class).size() >= 2);
        assertInstanceOf(DialogZeroStartScreen.class, host.client().screen, "queued for the intro");
        assertEquals(0.0F, host.client().options.getSoundSourceVolume(SoundSource.MUSIC), "music is muted while the story runs");
        // Only the client ticks for about 3.3 seconds of real time, with no server ticks, so no
        // heartbeat arrives; the client then closes the story screens and restores music volume.
        long end = System.currentTimeMillis() + 3300;
        while (System.currentTimeMillis() < end) {
            host.client().tick();
            sleep(50);
        }
        assertNull(host.client().screen, "the heartbeat lapsed, the story's screens close");
        assertNotEquals(0.0F, host.client().options.getSoundSourceVolume(SoundSource.MUSIC));

        // With dialog 0 marked complete, the objective sent next switches to the station
        // objective.
        hanna.addTag("welmevo_dialog0_complete");
        host.tick(20);
        assertEquals("title.welmevo_story.station_objective", last(hanna, ObjectivePayload.class).translationKey());
    }

    @Test
    @Order(1)
    void theNightIsPermanent() {
        host.tick(100);
        assertFalse(host.server().getGameRules().getBoolean(GameRules.RULE_DAYLIGHT));
        // The day time stays at 18000 with the daylight cycle rule switched off.
        assertEquals(18000L, level.getDayTime());
    }

    @Test
    @Order(2)
    void theDirectorFollowsTheStoryStagesAndStagesEvents() {
        host.tick(20);
        // Before any stage is marked, the director is active in phase 0.
        assertEquals(new HorrorDirectorPayload(true, 0, false, 0), last(hanna, HorrorDirectorPayload.class));
        StageThreeProgress.mark(hanna, "QUARRY_OBJECTIVE");
        // Marking the quarry objective and reading the shift book moves the director to phase 2;
        // reading the patient file afterwards moves it to phase 3.
        read(host, hanna, "quarry_shift_book");
        host.tick(20);
        assertEquals(2, last(hanna, HorrorDirectorPayload.class).phase());
        read(host, hanna, "patient_file_0317");
        host.tick(20);
        assertEquals(new HorrorDirectorPayload(true, 3, false, 3), last(hanna, HorrorDirectorPayload.class));
        // Ticks one at a time for up to 2200 ticks and stops as soon as the first event payload
        // has been sent.
        for (int i = 0; i < 2200 && sent(hanna, HorrorEventPayload.class).isEmpty(); i++) {
            host.tick(1);
        }
        assertFalse(sent(hanna, HorrorEventPayload.class).isEmpty(), "an event within its longest delay");
        assertTrue(sent(hanna, ClientboundSoundPacket.class).stream().anyMatch(sound -> sound.source() == SoundSource.AMBIENT), "world beats");
        // From dialog 4 on, the director reports itself inactive.
        StageThreeProgress.mark(hanna, "DIALOG_04_STARTED");
        host.tick(20);
        assertFalse(last(hanna, HorrorDirectorPayload.class).active(), "the director rests from dialog 4 on");
    }

    @Test
    @Order(3)
    void roadHorrorAndTheRedChurchSkyFollowTheChurchArea() {
        StageThreeProgress.mark(hanna, "HORROR_ESCALATED");
        host.tick(10);
        assertTrue(last(hanna, RoadHorrorPayload.class).active());
        // Ticks for up to 400 ticks until a visual-only lightning bolt exists in the level.
        for (int i = 0; i < 400 && bolts() == 0; i++) {
            host.tick(1);
        }
        assertTrue(bolts() > 0, "distant lightning");

        // An operator player at 500.5, 500.5 sets the church area around itself with radius 20, as
        // its reply confirms. The story player later stands at 505.5, 505.5, about 7 blocks away
        // and so inside the area, and then at 0.5, 0.5, about 707 blocks away and so outside it.
        ServerPlayer admin = join(host, "Regie", true);
        admin.setPos(500.5, 64, 500.5);
        assertTrue(say(host, admin, "story kirche bereich 20").contains("Radius 20"));
        host.logout(admin);
        StageThreeProgress.mark(hanna, "ENTRANCE_HALL_ARRIVED");
        host.tick(20);
        // After the entrance-hall stage, the time is still pinned and the storm is held.
        assertEquals(18000L, level.getDayTime());
        assertTrue(level.isThundering(), "the storm is pinned");
        assertFalse(last(hanna, ChurchSkyPayload.class).active());

        hanna.setPos(505.5, 64, 505.5);
        host.tick(20);
        assertTrue(last(hanna, ChurchSkyPayload.class).active(), "red sky inside the church area");
        assertTrue(last(hanna, ChurchHorrorPayload.class).active());
        assertFalse(last(hanna, RoadHorrorPayload.class).active(), "no road horror in the church");
        hanna.setPos(0.5, 64, 0.5);
        host.tick(20);
        assertFalse(last(hanna, ChurchSkyPayload.class).active());
        assertFalse(last(hanna, ChurchHorrorPayload.class).active());
        assertTrue(last(hanna, RoadHorrorPayload.class).active());
    }

    @Test
    @Order(4)
    void aWrongChurchStepRingsTheBellTwiceAndTheWhispersPlayOnce() {
        // The four church blocks stand 2 to 5 blocks east of the player, who is at 0.5, 0.5 since
        // the last test.
        BlockPos lectern = place(StoryContent.CHURCH_LECTERN.get(), 2);
        BlockPos font = place(StoryContent.CHURCH_FONT.get(), 3);
        BlockPos candle = place(StoryContent.CHURCH_VIGIL_CANDLE.get(), 4);
        BlockPos bell = place(StoryContent.CHURCH_SERVICE_BELL.get(), 5);
        use(lectern);
        // Lectern then bell is the wrong order: the bell sounds once at once and again within the
        // following 30 ticks.
        use(bell);
        assertEquals("message.welmevo_story.church_service_wrong", lastMessage(hanna));
        assertEquals(1, heard(StoryContent.OLD_CHURCH_BELL.get()));
        host.tick(30);
        assertEquals(2, heard(StoryContent.OLD_CHURCH_BELL.get()));
        // After the wrong attempt, font, candle and bell in that order solve the sequence.
        use(font);
        use(candle);
        use(bell);
        assertTrue(StageThreeProgress.has(hanna, "CHURCH_SEQUENCE_SOLVED"));

        SoundEvent warning = StoryContent.HORROR_WHISPERS.get("oeffne_es_nicht").get();
        // The four caches are opened in turn; only the third plays the warning, and the fourth
        // does not play it again.
        use(place(StoryContent.CHURCH_RELIEF_FIRST_CACHE.get(), 6));
        use(place(StoryContent.CHURCH_RELIEF_SECOND_CACHE.get(), 7));
        assertEquals(0, heard(warning));
        use(place(StoryContent.EVELINA_RUBBING_CACHE.get(), 8));
        assertEquals(1, heard(warning), "the third fragment warns");
        use(place(StoryContent.GRAVE_N01_CACHE.get(), 9));
        assertEquals(1, heard(warning));

        // The operator player builds the seal and opens it by command from 300.5, 300.5; after 80
        // ticks the story player has heard the second warning exactly once.
        ServerPlayer admin = join(host, "Regie", true);
        admin.setPos(300.5, 64, 300.5);
        say(host, admin, "story siegel bauen");
        assertEquals("Siegel öffnet sich.", say(host, admin, "story siegel oeffnen"));
        host.tick(80);
        host.logout(admin);
        assertEquals(1, heard(StoryContent.HORROR_WHISPERS.get("geh_nicht_hinunter").get()), "the open seal warns");
    }

    @Test
    @Order(5)
    void theApparitionWalksOnceAtItsTriggerAndTheCemeteryShowsItsOwn() {
        ServerPlayer admin = join(host, "Regie", true);
        // The NPC starts at z 0.5 and is bound as the apparition by its UUID; the operator's
        // position at z 20.5 is stored as its target.
        StoryPlay.Npc he = npc(level, 30.5, 64, 0.5);
        say(host, admin, "story npc erscheinung binden " + he.getUUID());
        admin.setPos(30.5, 64, 20.5);
        say(host, admin, "story position apparition_ziel");
        host.logout(admin);
        // A model whose Head part is off counts as hidden.
        assertFalse(he.model.getBoolean("Head"), "hidden: EasyNPC model parts off");

        StageThreeProgress.mark(hanna, "PATIENT_SCENE_03");
        // Removing the seen tag lets the trigger fire even if an earlier run left that tag set.
        hanna.removeTag("welmevo_stage3_APPARITION_SEEN");
        // The trigger is placed on the player's own block (0 blocks east), so it fires at the next
        // tick.
        BlockPos trigger = place(StoryContent.APPARITION_TRIGGER.get(), 0);
        host.tick(1);
        assertTrue(he.model.getBoolean("Head"));
        assertFalse(he.isInvisible());
        // After 185 more ticks the apparition is hidden again and the stage is marked seen.
        host.tick(185);
        assertTrue(he.isInvisible());
        assertTrue(StageThreeProgress.has(hanna, "APPARITION_SEEN"));
        host.tick(20);
        // Its z is back at the 0.5 it started from, and it stays there after the trigger's next
        // chances.
        assertEquals(0.5, he.getZ(), 0.01, "walks once");
        // Removed so that this trigger does not act in later ticks.
        level.removeBlock(trigger, false);

        StageThreeProgress.mark(hanna, "DIALOG_04_COMPLETE");
        // The cemetery trigger sits four blocks north of the player, faces north and sends exactly
        // one payload; the second check proves it is not sent again.
        level.setBlock(hanna.blockPosition().offset(0, 0, -4), StoryContent.CEMETERY_APPARITION_TRIGGER.get().defaultBlockState()
            .setValue(CemeteryApparitionTriggerBlock.FACING, Direction.NORTH), 3);
        host.tick(10);
        assertEquals(1, sent(hanna, CemeteryApparitionPayload.class).size());
        assertTrue(StageThreeProgress.has(hanna, "CEMETERY_APPARITION_SEEN"));
        host.tick(10);
        assertEquals(1, sent(hanna, CemeteryApparitionPayload.class).size(), "seen once");
    }

    /**
     * Places the block at the player's current block shifted east, with update flag 3, so
     * positions follow wherever the player stands at that moment.
     */
    static BlockPos place(Block block, int east) {
        BlockPos pos = hanna.blockPosition().offset(east, 0, 0);
        level.setBlock(pos, block.defaultBlockState(), 3);
        return pos;
    }

    /**
     * The hand is emptied so the block's own use runs and no held item's use does; the click lands
     * on the block's top face.
     */
    static void use(BlockPos pos) {
        hanna.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.useItemOn(hanna, InteractionHand.MAIN_HAND, pos, Direction.UP);
    }

    /**
     * Counts every sound packet sent to the player so far whose event is this one, compared by
     * identity.
     */
    static long heard(SoundEvent sound) {
        return sent(hanna, ClientboundSoundPacket.class).stream().filter(packet -> packet.sound().value() == sound).count();
    }

    /**
     * Counts only the visual-only bolts present in the level at the moment of the call.
     */
    static long bolts() {
        int count = 0;
        for (var entity : level.getAllEntities()) {
            if (entity instanceof LightningBolt bolt && bolt.isVisualOnly()) {
                count++;
            }
        }
        return count;
    }
}
