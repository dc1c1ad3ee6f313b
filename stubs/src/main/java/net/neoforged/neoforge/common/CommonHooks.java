// Stand-in for NeoForge's CommonHooks (host, not rebuilt): the hooks the parts call.
package net.neoforged.neoforge.common;

import net.minecraft.world.inventory.RecipeBookType;

public final class CommonHooks {
    private CommonHooks() {
    }

    /** The recipe book types whose settings go over the network between two NeoForge sides: all of them. */
    public static RecipeBookType[] getFilteredRecipeBookTypeValues() {
        return RecipeBookType.values();
    }
}
