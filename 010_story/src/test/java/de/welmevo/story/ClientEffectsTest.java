/*
 * Checks that story payloads sent from the server side show up on the host's client as screens,
 * camera types, drawn HUD texts, screen fills, fog colour and playing sounds. Each test logs in
 * its own player and either ticks the host or waits with await before asserting, since the effects
 * show up only on later ticks or frames. After every test all players are logged out and one tick
 * runs, so the next test starts with an empty player list.
 */
package de.welmevo.story;

import static de.welmevo.story.StoryRows.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import de.welmevo.story.client.DialogZeroStartScreen;
import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.network.CemeteryApparitionPayload;
import de.welmevo.story.network.ChurchHorrorPayload;
import de.welmevo.story.network.ChurchSkyPayload;
import de.welmevo.story.network.HorrorDirectorPayload;
import de.welmevo.story.network.HorrorEventPayload;
import de.welmevo.story.network.RoadHorrorPayload;
import de.welmevo.story.network.ScreenFadePayload;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** ST28: the story's payloads reach their client effects through StoryClient's wiring. */
class ClientEffectsTest {
    private static Host host;
    private static Minecraft client;

    @BeforeAll
    static void start() {
        host = StoryHost.start(true);
        client = host.client();
    }

    @AfterEach
    void leave() {
        host.server().getPlayerList().getPlayers().forEach(host::logout);
        host.tick(1);
    }

    /** A story player past the opening dialogue, as the local client's player. */
    private static ServerPlayer join(String name) {
        ServerPlayer player = host.login(name, false);
        player.addTag("welmevo_dialog0_complete");
        // Waits until the persisted session is no longer empty, so the payloads below arrive after
        // the player's story state has loaded.
        await(host, () -> !StoryStatePersistence.session(player).isEmpty());
        return player;
    }

    private static List<String> hud() {
        // Renders one frame at partial tick 0 and returns the texts drawn in it, so subtitle keys
        // can be looked up.
        return client.renderFrame(0.0F).drawnTexts();
    }

    private static List<SoundInstance> sounds(String path) {
        // Matches by the path of the sound's location only, such as church_horror_ambience.
        return client.getSoundManager().playing().stream().filter(sound -> sound.getLocation().getPath().equals(path)).toList();
    }

    @Test
    void openingCutsceneLocksTheViewSyncsTheCameraAndShowsSubtitles() {
        ServerPlayer player = host.login("Kamera", true);
        // Third person back is set first so that the cutscene's forced first person and the later
        // restore can both be seen.
        client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        player.setPos(10.5D, 70.0D, 0.5D);
        // The camera points for dialog0_start and dialog0_ende are recorded at x 10.5 and x 30.5,
        // then the player returns to the origin.
        host.command(player, "/story kamera dialog0_start");
        player.setPos(30.5D, 70.0D, 0.5D);
        host.command(player, "/story kamera dialog0_ende");
        player.setPos(0.5D, 64.0D, 0.5D);
        await(host, () -> client.screen instanceof DialogZeroStartScreen);
        await(host, () -> player.getTags().contains("welmevo_cutscene_active"));

        // By the time the cutscene tag is set, the start screen has closed again.
        assertNull(client.screen);
        assertEquals(CameraType.FIRST_PERSON, client.options.getCameraType());
        // Key 294 is GLFW's F5, the perspective toggle; the view stays first person during the
        // cutscene.
        client.pressKey(294, 0, 0);
        host.tick(1);
        assertEquals(CameraType.FIRST_PERSON, client.options.getCameraType());
        // The camera is a separate entity; the server must tell the client to view through its id,
        // and the camera sits at the player's position.
        Entity camera = player.getCamera();
        assertNotSame(player, camera);
        await(host, () -> player.connection.sentPackets().contains(new ClientboundSetCameraPacket(camera.getId())));
        assertEquals(camera.position(), player.position());
        await(host, () -> hud().contains("subtitle.welmevo_story.dialog0.line.1"));

        // Skipping restores the earlier third person view within two ticks and takes the subtitle
        // off the HUD.
        host.command(player, "/story dialog0 ueberspringen");
        host.tick(2);
        assertEquals(CameraType.THIRD_PERSON_BACK, client.options.getCameraType());
        assertFalse(hud().contains("subtitle.welmevo_story.dialog0.line.1"));
    }

    @Test
    void fadeRedFogAndChurchAmbience() throws Exception {
        ServerPlayer player = join("Kirche");
        // mode 1 fades to black and holds it; mode 2 fades back and ends itself (its last frame clears it)
        player.connection.send(new ScreenFadePayload(1, 2));
        Thread.sleep(150L);
        // After 150 ms of real time the frame holds an opaque black fill.
        assertTrue(client.renderFrame(0.0F).fills().stream().anyMatch(fill -> fill[2] == 427 && fill[4] == 0xFF000000));
        player.connection.send(new ScreenFadePayload(2, 2));
        Thread.sleep(150L);
        // The first frame after the fade-back is drawn and dropped; the next must carry no black
        // fill with any alpha left.
        client.renderFrame(0.0F);
        assertTrue(client.renderFrame(0.0F).fills().stream().noneMatch(fill -> fill[2] == 427 && fill[4] >>> 24 > 0 && (fill[4] & 0xFFFFFF) == 0));

        player.connection.send(new ChurchSkyPayload(true));
        host.tick(40);
        // the last tick's frame tinted the plain white fog
        assertEquals(1.0F + (0.34F - 1.0F) * 0.82F, client.fogColor().x, 1.0E-5F);
        assertEquals(1.0F + (0.012F - 1.0F) * 0.82F, client.fogColor().y, 1.0E-5F);
        player.connection.send(new ChurchSkyPayload(false));
        // Twenty-five ticks after the sky payload turns off, the fog is plain white again.
        host.tick(25);
        assertEquals(1.0F, client.fogColor().x);

        player.connection.send(new ChurchHorrorPayload(true));
        // A repeated on still leaves one looping ambience, and a single off stops it within a
        // tick.
        player.connection.send(new ChurchHorrorPayload(true));
        host.tick(5);
        assertEquals(1, sounds("church_horror_ambience").size());
        assertTrue(sounds("church_horror_ambience").getFirst().isLooping());
        player.connection.send(new ChurchHorrorPayload(false));
        host.tick(1);
        assertTrue(sounds("church_horror_ambience").isEmpty());
    }

    @Test
    void roadHorrorShowsGhostsAndSoundsAndTheDirectorPlaysItsEvents() {
        ServerPlayer player = join("Strasse");
        // Cleared so that the ambient check below can only see sounds started by the road horror.
        client.getSoundManager().playing().clear();
        player.connection.send(new RoadHorrorPayload(true));
        await(host, () -> client.renderBuffers().bufferSource().lastBatch().keySet().stream().anyMatch(type -> type.toString().contains("road_horror")));
        assertTrue(client.getSoundManager().playing().stream().anyMatch(sound -> sound.getSource() == SoundSource.AMBIENT));

        player.connection.send(new RoadHorrorPayload(false));
        host.tick(1);
        // The count one tick after switching off must equal the count 400 ticks later, so the road
        // horror starts no new sounds.
        int played = client.getSoundManager().playing().size();
        host.tick(400);
        assertEquals(played, client.getSoundManager().playing().size());

        // the director's footsteps: seven blocks behind where the player looks (yaw 0 looks south)
        player.connection.send(new HorrorDirectorPayload(true, 2, false, 1));
        player.connection.send(new HorrorEventPayload(3, 42L));
        SoundInstance steps = sounds("director_distant_footsteps").getFirst();
        // Yaw 0 looks toward positive Z, so behind means z minus 7.
        assertEquals(player.getZ() - 7.0D, steps.getZ(), 1.0E-6D);

        // the cemetery scene sings seven blocks ahead of where it was triggered
        player.connection.send(new CemeteryApparitionPayload(0.5D, 64.0D, 0.5D, 0.0F));
        // Triggered at z 0.5 with yaw 0, the singing sits at 0.5 + 7 = 7.5.
        assertEquals(7.5D, sounds("cemetery_evelina_singing").getFirst().getZ(), 1.0E-6D);
    }
}
