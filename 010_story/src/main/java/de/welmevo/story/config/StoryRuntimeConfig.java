/*
 * Loads per-instance story settings from a properties file in the config directory, writes a file
 * of defaults when none exists, and exposes the values through static getters. initialize must run
 * before the getters are read; until then they return the field defaults. If the file cannot be
 * read or written, the error is logged and the seeded defaults still apply.
 */
package de.welmevo.story.config;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class StoryRuntimeConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static boolean storyRuntimeEnabled = true;
    private static boolean loginDialogEnabled = true;
    private static String instanceName = "welmevo";

    public static void initialize() {
        Path path = FMLPaths.CONFIGDIR.get().resolve("welmevo_story-runtime.properties");
        Properties properties = new Properties();
        // Defaults are seeded into the same Properties, so load overlays file values on them and
        // any key missing from the file keeps its default; the same set is written when creating a
        // new file.
        properties.setProperty("story-runtime-enabled", "true");
        properties.setProperty("login-dialog-enabled", "true");
        properties.setProperty("instance-name", "welmevo");
        if (Files.exists(path)) {
            try (InputStream input = Files.newInputStream(path)) {
                properties.load(input);
            } catch (IOException exception) {
                LOGGER.error("Could not read Welmevo Story runtime configuration", exception);
            }
        } else {
            try (OutputStream output = Files.newOutputStream(path)) {
                properties.store(output, "Welmevo Story runtime role configuration");
            } catch (IOException exception) {
                LOGGER.error("Could not create Welmevo Story runtime configuration", exception);
            }
        }
        // parseBoolean gives true only for "true" in any letter case, so a value such as "yes" or
        // "1" turns the setting off.
        loginDialogEnabled = Boolean.parseBoolean(properties.getProperty("login-dialog-enabled", "true"));
        storyRuntimeEnabled = Boolean.parseBoolean(properties.getProperty("story-runtime-enabled",
                Boolean.toString(loginDialogEnabled)));
        // Surrounding whitespace is trimmed, so " alpha " becomes "alpha"; a blank value yields an
        // empty name.
        instanceName = properties.getProperty("instance-name", "welmevo").trim();
        LOGGER.info("Welmevo Story runtime is {} for this instance", storyRuntimeEnabled ? "enabled" : "content-only");
        LOGGER.info("Welmevo Story login dialogue is {} for this instance", loginDialogEnabled ? "enabled" : "disabled");
        LOGGER.info("Welmevo Story instance name is {}", instanceName);
    }

    public static boolean storyRuntimeEnabled() {
        return storyRuntimeEnabled;
    }

    public static boolean loginDialogEnabled() {
        return loginDialogEnabled;
    }

    public static String instanceName() {
        return instanceName;
    }

    private StoryRuntimeConfig() {}
}
