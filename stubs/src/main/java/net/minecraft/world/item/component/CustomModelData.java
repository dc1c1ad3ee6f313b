// Stand-in for Minecraft's CustomModelData (host, not rebuilt).
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
}
