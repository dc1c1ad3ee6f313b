package de.welmevo.blacklobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class BlackLobbyAtmosphereTest {
    @TempDir
    static Path directory;

    @Test
    void heartbeatReachesEveryPlayerAndNightIsHeld() {
        Host host = Host.start(directory);
        ServerPlayer player = host.login("Lobbygast", false);
        host.server().overworld().setDayTime(1000L);
        int before = player.connection.sentPayloads().size();

        host.tick(20);

        assertEquals(2, player.connection.sentPayloads().size() - before);
        assertEquals(new AtmospherePayload(true), player.connection.sentPayloads().get(before));
        // Pinned on the last tick divisible by 20, then the clock ran on for the ticks since.
        assertEquals(18000L + host.server().getTickCount() % 20, host.server().getLevel(Level.OVERWORLD).getDayTime());
        host.logout(player);
    }

    @Test
    void clientSignalPlaysAmbienceAndTintsTheFogUntilItRunsOut() {
        Host host = Host.start(directory);
        ServerPlayer player = host.login("Lobbyclient", false);
        Minecraft client = Minecraft.getInstance();
        host.tick(10);

        // the loop starts silent and fades in
        assertTrue(client.getSoundManager().playing().stream()
            .anyMatch(sound -> sound.getLocation().equals(SoundEvents.AMBIENT_NETHER_WASTES_LOOP.value().getLocation())));
        assertNotNull(client.level.lastParticle());
        // the last tick's frame computed the fog
        assertEquals(0.36F, client.fogColor().x, 1.0E-6F);
        assertEquals(0.008F, client.fogColor().y, 1.0E-6F);

        // the signal ends with the session: the next session's first frame has the plain fog
        host.logout(player);
        host.tick(1);
        player = host.login("Lobbyclient", false);
        client.renderFrame(0.0F);
        assertEquals(1.0F, client.fogColor().x, 1.0E-6F);
        host.logout(player);
    }
}
