// Stand-in for NeoForge SPI's IModFileInfo (host, not rebuilt): the mods.toml of one mod file.
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
