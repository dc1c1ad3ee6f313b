// Stand-in for Minecraft's KnownPack (host, not rebuilt): the namespace, id and version a pack is known by.
package net.minecraft.server.packs.repository;

public record KnownPack(String namespace, String id, String version) {
}
