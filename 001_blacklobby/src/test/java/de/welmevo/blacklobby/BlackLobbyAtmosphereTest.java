package de.welmevo.blacklobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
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

        assertFalse(client.getSoundManager().playing().isEmpty());
        assertNotNull(client.level.lastParticle());
        ViewportEvent.ComputeFogColor fog = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(1.0F, 1.0F, 1.0F));
        assertEquals(0.36F, fog.getRed(), 1.0E-6F);
        assertEquals(0.008F, fog.getGreen(), 1.0E-6F);

        host.logout(player);
        host.tick(1);
        ViewportEvent.ComputeFogColor after = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(1.0F, 1.0F, 1.0F));
        assertEquals(1.0F, after.getRed(), 1.0E-6F);
    }
}
