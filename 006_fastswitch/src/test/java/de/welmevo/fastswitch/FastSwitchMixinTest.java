package de.welmevo.fastswitch;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistrySynchronization;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.minecraft.tags.TagNetworkSerialization;
import net.neoforged.neoforge.network.connection.ConnectionType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class FastSwitchMixinTest {
    @TempDir
    static Path directory;

    @BeforeAll
    static void start() {
        Host.start(directory);
    }

    /** Runs the work and returns what it logged. */
    private static String logged(Runnable work) {
        PrintStream original = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            work.run();
        } finally {
            System.setErr(original);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static ClientConfigurationPacketListenerImpl configure(String biome) {
        ClientConfigurationPacketListenerImpl client = new ClientConfigurationPacketListenerImpl(ConnectionType.NEOFORGE, RegistryAccess.EMPTY, false);
        client.registryDataCollector().appendContents(Registries.BLOCK, List.of(
            new RegistrySynchronization.PackedRegistryEntry(ResourceLocation.withDefaultNamespace(biome), Optional.of(StringTag.valueOf(biome)))));
        client.registryDataCollector().appendTags(Map.of(Registries.BLOCK, new TagNetworkSerialization.NetworkPayload(
            Map.of(ResourceLocation.withDefaultNamespace("warm"), List.of(0)))));
        return client;
    }

    @Test
    void serverConfigurationTasksAreTimed() {
        ConfigurationTask.Type type = new ConfigurationTask.Type("welmevo:probe");
        ServerConfigurationPacketListenerImpl[] server = new ServerConfigurationPacketListenerImpl[1];
        ConfigurationTask task = new ConfigurationTask() {
            @Override
            public void start(java.util.function.Consumer<net.minecraft.network.protocol.Packet<?>> sender) {
            }

            @Override
            public Type type() {
                return type;
            }
        };
        server[0] = new ServerConfigurationPacketListenerImpl(ConnectionType.NEOFORGE, List.of(task));
        String log = logged(() -> {
            server[0].startConfiguration();
            server[0].finishCurrentTask(type);
        });

        assertTrue(log.contains("[FastSwitch] CONFIG gestartet"), log);
        assertTrue(log.contains("[FastSwitch] Aufgabe gestartet: welmevo:probe"), log);
        assertTrue(log.contains("[FastSwitch] Aufgabe beendet: welmevo:probe in "), log);
    }

    @Test
    void clientFinishIsTimedAndSameRegistriesComeFromTheCache() {
        ClientConfigurationPacketListenerImpl first = configure("crimson");
        String log = logged(() -> first.handleConfigurationFinished(null));
        assertTrue(log.contains("[FastSwitch/Client] Abschlussverarbeitung gestartet"), log);
        assertTrue(log.contains("[FastSwitch/Client] Abschlussverarbeitung beendet in "), log);
        assertTrue(log.contains("Registry-Neuaufbau"), log);

        ClientConfigurationPacketListenerImpl again = configure("crimson");
        assertTrue(logged(() -> again.handleConfigurationFinished(null)).contains("Registry-Cachetreffer"));
        assertSame(first.registryAccess(), again.registryAccess());

        ClientConfigurationPacketListenerImpl other = configure("warped");
        other.handleConfigurationFinished(null);
        assertNotSame(first.registryAccess(), other.registryAccess());
    }
}
