package de.welmevo.blackstone;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import de.welmevo.tests.MariaDb;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/** The host of every Blackstone test: started once per JVM, with the death lock pointed at the test MariaDB. */
final class BlackstoneHost {
    private BlackstoneHost() {
    }

    static synchronized Host start() {
        if (Host.get() != null) {
            return Host.get();
        }
        try {
            Path directory = Files.createTempDirectory("blackstone-host");
            Files.createDirectories(directory.resolve("config"));
            MariaDb database = MariaDb.get();
            Properties config = new Properties();
            config.setProperty("enabled", "true");
            config.setProperty("host", database.host());
            config.setProperty("port", String.valueOf(database.port()));
            config.setProperty("database", database.database());
            config.setProperty("username", database.user());
            config.setProperty("password", database.password());
            config.setProperty("useSSL", "false");
            try (OutputStream output = Files.newOutputStream(directory.resolve("config").resolve("blackstone-access-database.properties"))) {
                config.store(output, "test");
            }
            return Host.start(directory);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    static String lastMessage(ServerPlayer player) {
        List<Component> messages = player.receivedMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).getString();
    }
}
