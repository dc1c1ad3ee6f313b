/*
 * Checks the timing lines the fast-switch code writes to standard error during a login, by
 * capturing the stream around one login and searching the captured text. One host is started for
 * the whole class and shared by both tests, so a local login in one test can leave cached
 * registries that the other test then hits. A login made while another player is online is
 * expected to log only server lines; the captured lone login also shows the client's lines.
 */
package de.welmevo.fastswitch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class FastSwitchMixinTest {
    /**
     * Group 1 tells a rebuild from a cache hit; group 2 holds the twelve-character registry
     * fingerprint that later logins are compared with.
     */
    private static final Pattern REGISTRIES = Pattern.compile("Registry-(Neuaufbau fuer|Cachetreffer) (\\w{12})");

    @TempDir
    static Path directory;
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.start(directory);
    }

    /** Logs the player in and returns what the login logged; the player leaves again. */
    private static String login(String name) {
        // System.err is swapped for a buffer and restored in finally, so even a failing login
        // leaves the real stream in place for later output.
        PrintStream original = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush with UTF-8, so everything written is already in the buffer when it is decoded
        // with the same charset below.
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            host.logout(host.login(name, false));
        } finally {
            System.setErr(original);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void everyLoginTimesTheServersConfigurationTasks() {
        // Kept online while the second login is captured; for that login the assertions below
        // expect server lines and no client lines.
        ServerPlayer local = host.login("Erster", false);
        String log = login("Zweiter");
        host.logout(local);

        assertTrue(log.contains("[FastSwitch] CONFIG gestartet"), log);
        assertTrue(log.contains("[FastSwitch] Aufgabe gestartet: synchronize_registries"), log);
        assertTrue(log.contains("[FastSwitch] Aufgabe beendet: synchronize_registries in "), log);
        // not the local client: no client end took part
        assertFalse(log.contains("[FastSwitch/Client]"), log);
    }

    @Test
    void theLocalClientTimesItsFinishAndTakesTheSameRegistriesFromTheCache() {
        String first = login("Wechsler");
        assertTrue(first.contains("[FastSwitch/Client] Abschlussverarbeitung gestartet"), first);
        assertTrue(first.contains("[FastSwitch/Client] Abschlussverarbeitung beendet in "), first);
        // built anew, or taken from the cache when the other test's local login came first
        Matcher registries = REGISTRIES.matcher(first);
        assertTrue(registries.find(), first);
        String fingerprint = registries.group(2);

        // Nothing changed since the first capture, so the same fingerprint must come back as a
        // cache hit.
        String again = login("Wechsler");
        assertTrue(again.contains("[FastSwitch/Client] Registry-Cachetreffer " + fingerprint), again);

        // another tag changes what the server sends: the registries are built anew
        TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("welmevo", "probe")).add(Blocks.STONE);
        // After the new tag, the next login must rebuild and report a fingerprint different from
        // the cached one.
        String changed = login("Wechsler");
        Matcher other = REGISTRIES.matcher(changed);
        assertTrue(other.find(), changed);
        assertEquals("Neuaufbau fuer", other.group(1), changed);
        assertNotEquals(fingerprint, other.group(2), changed);
    }
}
