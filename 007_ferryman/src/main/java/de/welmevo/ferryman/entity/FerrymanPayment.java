package de.welmevo.ferryman.entity;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;

/**
 * The ferryman's price: one Totenobolus, a gold nugget whose custom model data is 730001. The
 * same test is used by the spedition and matches the plain obolus of the currency mod; placed or
 * glued oboli do not count.
 */
public final class FerrymanPayment {
    private static final int OBOLUS_MODEL = 730001;

    public static boolean hasObolus(ServerPlayer player) {
        return findObolus(player) >= 0;
    }

    /**
     * Takes exactly one obolus, from the lowest slot holding one. Returns false if none is left,
     * so the caller can undo what it granted for it.
     */
    public static boolean consumeObolus(ServerPlayer player) {
        int slot = findObolus(player);
        if (slot < 0) return false;
        ItemStack stack = player.getInventory().getItem(slot);
        stack.shrink(1);
        if (stack.isEmpty()) player.getInventory().setItem(slot, ItemStack.EMPTY);
        player.inventoryMenu.broadcastChanges();
        return true;
    }

    /**
     * Searches every slot of the inventory container, so armour and offhand count as well.
     * Returns -1 if no slot holds an obolus.
     */
    private static int findObolus(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (isObolus(player.getInventory().getItem(slot))) return slot;
        }
        return -1;
    }

    private static boolean isObolus(ItemStack stack) {
        // Only gold nuggets whose custom model data is 730001 count; plain nuggets are ignored.
        if (!stack.is(Items.GOLD_NUGGET)) return false;
        CustomModelData model = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        return model != null && model.value() == OBOLUS_MODEL;
    }

    private FerrymanPayment() {
    }
}
