package de.welmevo.story;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import de.welmevo.tests.MariaDb;
import standin.Host;

/** Starts the host once for a test class (the story module forks a JVM per class), with the story's config files. */
public final class StoryHost {
    private StoryHost() {
    }

    /** Story mode (or content only) with the story database pointed at the test MariaDB. */
    public static Host start(boolean storyRuntime) {
        try {
            Path directory = Files.createTempDirectory("story");
            Path config = Files.createDirectories(directory.resolve("config"));
            Files.writeString(config.resolve("welmevo_story-runtime.properties"),
                "story-runtime-enabled=" + storyRuntime + "\nlogin-dialog-enabled=true\ninstance-name=welmevo\n");
            MariaDb database = MariaDb.get();
            Files.writeString(config.resolve("welmevo_story-database.properties"), "enabled=true\nhost=" + database.host()
                + "\nport=" + database.port() + "\ndatabase=" + database.database() + "\nusername=" + database.user()
                + "\npassword=" + database.password() + "\nuseSSL=false\n");
            return Host.start(directory);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
