// Stand-in for Minecraft's LiquidSettings (host, not rebuilt): whether placed blocks take on water already there.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public enum LiquidSettings {
    IGNORE_WATERLOGGING,
    APPLY_WATERLOGGING
}
