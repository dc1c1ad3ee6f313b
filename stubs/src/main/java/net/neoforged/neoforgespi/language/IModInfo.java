// Stand-in for NeoForge SPI's IModInfo (host, not rebuilt): one [[mods]] entry of a mods.toml.
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    String getModId();

    ArtifactVersion getVersion();

    IModFileInfo getOwningFile();
}
