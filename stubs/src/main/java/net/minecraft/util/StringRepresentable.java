// Stand-in for Minecraft's StringRepresentable (host, not rebuilt).
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
