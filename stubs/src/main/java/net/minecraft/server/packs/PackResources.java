// Stand-in for Minecraft's PackResources (host, not rebuilt): the files of one pack.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;

public interface PackResources extends AutoCloseable {
    /** A file at the pack's root (such as pack.mcmeta), or null when it is not there. */
    InputStream getRootResource(String... path) throws IOException;

    @Override
    default void close() {
    }
}
