// Stand-in for Minecraft's DataComponents (host, not rebuilt): the item data kinds the parts read and write.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;

public final class DataComponents {
    /**
     * Plain instances that no registry holds, unlike Minecraft, where each component type is
     * registered in the data component type registry.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
    public static final DataComponentType<Component> ITEM_NAME = new DataComponentType<>("item_name");
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("lore");
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = new DataComponentType<>("custom_model_data");
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("damage");
    public static final DataComponentType<net.minecraft.world.item.component.SuspiciousStewEffects> SUSPICIOUS_STEW_EFFECTS = new DataComponentType<>("suspicious_stew_effects");

    private DataComponents() {
    }
}
