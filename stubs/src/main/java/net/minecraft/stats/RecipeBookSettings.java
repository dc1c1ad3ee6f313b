// Stand-in for Minecraft's RecipeBookSettings (host, not rebuilt): per recipe book type, whether the book is open and
// whether it shows only craftable recipes; read from and written to the recipe packet as two booleans per type.
package net.minecraft.stats;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.inventory.RecipeBookType;
import net.neoforged.neoforge.common.CommonHooks;

public final class RecipeBookSettings {
    private final Map<RecipeBookType, TypeSettings> states;

    public RecipeBookSettings() {
        this(defaultStates());
    }

    private RecipeBookSettings(Map<RecipeBookType, TypeSettings> states) {
        this.states = states;
    }

    private static Map<RecipeBookType, TypeSettings> defaultStates() {
        Map<RecipeBookType, TypeSettings> states = new EnumMap<>(RecipeBookType.class);
        for (RecipeBookType type : RecipeBookType.values()) {
            states.put(type, new TypeSettings(false, false));
        }
        return states;
    }

    /** Reads the settings of the types the hook names; a type not read has no entry. */
    public static RecipeBookSettings read(FriendlyByteBuf buffer) {
        Map<RecipeBookType, TypeSettings> states = new EnumMap<>(RecipeBookType.class);
        for (RecipeBookType type : CommonHooks.getFilteredRecipeBookTypeValues()) {
            boolean open = buffer.readBoolean();
            boolean filtering = buffer.readBoolean();
            states.put(type, new TypeSettings(open, filtering));
        }
        return new RecipeBookSettings(states);
    }

    public boolean isOpen(RecipeBookType type) {
        return states.get(type).open;
    }

    static final class TypeSettings {
        boolean open;
        boolean filtering;

        TypeSettings(boolean open, boolean filtering) {
            this.open = open;
            this.filtering = filtering;
        }
    }
}
