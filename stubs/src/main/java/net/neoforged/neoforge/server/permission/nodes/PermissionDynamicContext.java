// Stand-in for NeoForge's PermissionDynamicContext (host, not rebuilt): extra context handed to a node's resolver.
package net.neoforged.neoforge.server.permission.nodes;

public record PermissionDynamicContext<T>(String name, T value) {
}
