// Stand-in for Minecraft's RecipeBookType (host, not rebuilt): the recipe book tabs. MOD_ADDED stands in for a type a
// mod adds through NeoForge's enum extension; it comes after the game's own constants.
package net.minecraft.world.inventory;

import net.neoforged.fml.common.asm.enumextension.ExtensionInfo;

public enum RecipeBookType {
    CRAFTING(true),
    FURNACE(true),
    BLAST_FURNACE(true),
    SMOKER(true),
    MOD_ADDED(false);

    private final boolean vanilla;

    RecipeBookType(boolean vanilla) {
        this.vanilla = vanilla;
    }

    public static ExtensionInfo getExtensionInfo() {
        int vanillaCount = 0;
        for (RecipeBookType type : values()) {
            if (type.vanilla) {
                vanillaCount++;
            }
        }
        return new ExtensionInfo(vanillaCount);
    }
}
