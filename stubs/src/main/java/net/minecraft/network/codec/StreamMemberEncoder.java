// Stand-in for Minecraft's StreamMemberEncoder (host, not rebuilt).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
