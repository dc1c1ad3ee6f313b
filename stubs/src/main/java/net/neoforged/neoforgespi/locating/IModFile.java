// Stand-in for NeoForge SPI's IModFile (host, not rebuilt): one mod file (a jar, or a classes folder while developing).
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of an entry inside the mod file (it need not exist). */
    Path findResource(String... pathName);
}
