/*
 * Builds the mod configuration from a properties file under config, starting from built-in
 * defaults. If no username is set, connection settings are imported from a database properties
 * file next to it. A server key of "auto" is resolved from the bridge plugin's config. The file is
 * written back only when it was absent or an import or resolution changed a value.
 */
package de.welmevo.spedition;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public record SpeditionConfig(boolean enabled,
                              String serverKey,
                              String host,
                              int port,
                              String database,
                              String username,
                              String password,
                              boolean useSsl,
                              boolean openOnLogin) {
    /**
     * The paths are relative, so they resolve against the server's working directory.
     */
    public static SpeditionConfig load() {
        Path path = Path.of("config", "welmevo-spedition.properties");
        Properties properties = new Properties();
        // Defaults are set before the file is loaded, so loaded values override them and keys
        // missing from the file keep them.
        properties.setProperty("enabled", "true");
        properties.setProperty("server-key", "auto");
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", "3306");
        properties.setProperty("database", "PlayerData");
        properties.setProperty("username", "");
        properties.setProperty("password", "");
        properties.setProperty("useSSL", "false");
        properties.setProperty("open-on-login", "true");

        try {
            Files.createDirectories(path.getParent());
            boolean changed = false;
            if (Files.exists(path)) {
                try (InputStream input = Files.newInputStream(path)) {
                    properties.load(input);
                }
            }

            // The import runs only while the username is blank. It copies only keys present in the
            // other file, yet marks the config changed whenever that file exists.
            if (properties.getProperty("username", "").isBlank()) {
                Path databaseConfig = Path.of("config", "welmevo_story-database.properties");
                if (Files.isRegularFile(databaseConfig)) {
                    Properties imported = new Properties();
                    try (InputStream input = Files.newInputStream(databaseConfig)) {
                        imported.load(input);
                    }
                    for (String key : new String[]{"host", "port", "database", "username", "password", "useSSL"}) {
                        if (imported.getProperty(key) != null) {
                            properties.setProperty(key, imported.getProperty(key));
                        }
                    }
                    changed = true;
                }
            }

            // "auto" is resolved from the first server-id line of the bridge config. Only
            // welmevo and blackstone are accepted; any other value leaves "auto" in place, and
            // the search stops at that first line either way.
            if ("auto".equalsIgnoreCase(properties.getProperty("server-key", "auto"))) {
                Path bridge = Path.of("plugins", "WelmevoPlayerBridge", "config.yml");
                if (Files.isRegularFile(bridge)) {
                    for (String line : Files.readAllLines(bridge)) {
                        if (line.startsWith("server-id:")) {
                            String value = line.substring(line.indexOf(':') + 1).trim().toLowerCase();
                            if (value.equals("welmevo") || value.equals("blackstone")) {
                                properties.setProperty("server-key", value);
                                changed = true;
                            }
                            break;
                        }
                    }
                }
            }

            // On first run this writes all defaults. Writing again after an import or resolution
            // stores the whole property set, so a later start reads the imported username and does
            // not import again.
            if (!Files.exists(path) || changed) {
                try (OutputStream output = Files.newOutputStream(path)) {
                    properties.store(output, "Welmevo Spedition");
                }
            }
        } catch (IOException exception) {
            // After an I/O failure, loading continues with whatever values were set so far, which
            // are at least the defaults.
            WelmevoSpedition.LOGGER.error("Speditions-Konfiguration konnte nicht geladen werden", exception);
        }

        // Only IOException is caught above, so a non-numeric port makes Integer.parseInt throw out
        // of load. An unresolved "auto" key stays "auto" here, trimmed and lower-cased.
        return new SpeditionConfig(
                Boolean.parseBoolean(properties.getProperty("enabled", "true")),
                properties.getProperty("server-key", "welmevo").trim().toLowerCase(),
                properties.getProperty("host", "127.0.0.1"),
                Integer.parseInt(properties.getProperty("port", "3306")),
                properties.getProperty("database", "PlayerData"),
                properties.getProperty("username", ""),
                properties.getProperty("password", ""),
                Boolean.parseBoolean(properties.getProperty("useSSL", "false")),
                Boolean.parseBoolean(properties.getProperty("open-on-login", "true")));
    }
}
