// Stand-in for Minecraft's ResourceProvider (host, not rebuilt): the client's resources; the stand-in reads none from it.
package net.minecraft.server.packs.resources;

public interface ResourceProvider {
}
