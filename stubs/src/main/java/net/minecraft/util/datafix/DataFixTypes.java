// Stand-in for Minecraft's DataFixTypes (host, not rebuilt): which data fixer upgrades a kind of saved data. The
// stand-in upgrades nothing; the parts pass null.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
