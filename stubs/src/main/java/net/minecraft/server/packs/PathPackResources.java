// Stand-in for Minecraft's PathPackResources (host, not rebuilt): a pack that is a folder (of a directory or a mod file).
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class PathPackResources implements PackResources {
    private final PackLocationInfo location;
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        this.location = location;
        this.root = root;
    }

    @Override
    public InputStream getRootResource(String... path) throws IOException {
        Path file = root;
        for (String part : path) {
            file = file.resolve(part);
        }
        return Files.isRegularFile(file) ? Files.newInputStream(file) : null;
    }
}
