// Stand-in for FML's FMLPaths (host, not rebuilt): the game directory and its config folder, set by the host's start.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path root = Path.of(".").toAbsolutePath().normalize();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** The host's start sets the game directory. */
    public static void setGameDirectory(Path directory) {
        root = directory;
    }

    public Path get() {
        return relative.isEmpty() ? root : root.resolve(relative);
    }
}
