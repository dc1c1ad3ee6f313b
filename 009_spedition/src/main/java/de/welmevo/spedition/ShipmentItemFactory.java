/*
 * Turns a Shipment into the item stacks that deliver it: the item key is resolved against the item
 * registry, and the metadata JSON is read into a Metadata object. The amount is then cut into
 * stacks no larger than the item's default maximum, and the same metadata is applied to each
 * stack. An unknown or air item yields an empty list, and broken JSON falls back to plain stacks.
 */
package de.welmevo.spedition;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.SuspiciousStewEffects;

final class ShipmentItemFactory {
    private static final Gson GSON = new Gson();

    private ShipmentItemFactory() {
    }

    static List<ItemStack> create(Shipment shipment) {
        // tryParse gives null for a malformed key, and getOptional is empty for an unregistered
        // one, so both cases arrive as a null item.
        ResourceLocation key = ResourceLocation.tryParse(shipment.itemKey());
        Item item = key == null ? null : BuiltInRegistries.ITEM.getOptional(key).orElse(null);
        if (item == null || BuiltInRegistries.ITEM.getKey(item).equals(BuiltInRegistries.ITEM.getKey(Items.AIR))) {
            return List.of();
        }

        Metadata metadata;
        try {
            // Any parse failure is swallowed and replaced by an empty Metadata. Gson can also
            // return null for empty input, which apply handles by returning early.
            metadata = GSON.fromJson(shipment.metadataJson(), Metadata.class);
        } catch (Exception ignored) {
            metadata = new Metadata();
        }

        int remaining = shipment.amount();
        List<ItemStack> stacks = new ArrayList<>();
        // An amount of zero or less skips the loop and returns an empty list. For example, 100 of
        // an item with maximum 64 gives stacks of 64 and 36.
        while (remaining > 0) {
            int amount = Math.min(remaining, item.getDefaultMaxStackSize());
            ItemStack stack = new ItemStack(item, amount);
            apply(stack, metadata);
            stacks.add(stack);
            remaining -= amount;
        }
        return stacks;
    }

    private static void apply(ItemStack stack, Metadata metadata) {
        if (metadata == null) {
            return;
        }
        if (metadata.name != null && !metadata.name.isBlank()) {
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(metadata.name));
        }
        if (metadata.lore != null && !metadata.lore.isEmpty()) {
            stack.set(DataComponents.LORE, new ItemLore(metadata.lore.stream()
                    .map(Component::literal)
                    .map(Component.class::cast)
                    .toList()));
        }
        // Damage is written only when it is non-negative and the item can take damage, so it is
        // silently dropped for other items.
        if (metadata.damage != null && metadata.damage >= 0 && stack.isDamageableItem()) {
            stack.set(DataComponents.DAMAGE, metadata.damage);
        }
        if (metadata.customModelData != null) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(metadata.customModelData));
        }
        if (metadata.effects != null && !metadata.effects.isEmpty()) {
            List<SuspiciousStewEffects.Entry> effects = new ArrayList<>();
            for (Effect effect : metadata.effects) {
                // Effects with a malformed or unregistered key are skipped one by one instead of
                // failing the whole list.
                ResourceLocation effectKey = ResourceLocation.tryParse(effect.key);
                Holder.Reference<MobEffect> holder = effectKey == null ? null
                        : BuiltInRegistries.MOB_EFFECT.getHolder(effectKey).orElse(null);
                if (holder != null) {
                    // A duration missing from the JSON stays 0 and is raised to 1, as is any
                    // negative value.
                    effects.add(new SuspiciousStewEffects.Entry(holder, Math.max(1, effect.duration)));
                }
            }
            // The component is set only if at least one effect resolved.
            if (!effects.isEmpty()) {
                stack.set(DataComponents.SUSPICIOUS_STEW_EFFECTS, new SuspiciousStewEffects(effects));
            }
        }
    }

    /**
     * Gson fills these fields by name from the JSON keys, and absent keys stay null.
     */
    private static final class Metadata {
        String name;
        List<String> lore;
        Integer damage;
        Integer customModelData;
        List<Effect> effects;
    }

    /**
     * Duration is a primitive int, so an omitted duration reads as 0.
     */
    private static final class Effect {
        String key;
        int duration;
    }
}
