// Stand-in for Minecraft's PackSource (host, not rebuilt): where a pack comes from.
package net.minecraft.server.packs.repository;

public interface PackSource {
    PackSource BUILT_IN = () -> "built_in";

    String name();
}
