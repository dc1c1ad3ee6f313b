// Stand-in for Minecraft's ChatFormatting (host, not rebuilt).
package net.minecraft;

public enum ChatFormatting {
    DARK_PURPLE, GOLD, GRAY, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE, BOLD, ITALIC
}
