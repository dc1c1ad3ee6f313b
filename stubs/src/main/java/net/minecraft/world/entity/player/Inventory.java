// Stand-in for Minecraft's Inventory (host, not rebuilt): a player's 36 main slots, 4 armour slots and the off hand,
// numbered in that order.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory implements net.minecraft.world.Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    private int timesChanged;
    /** The hotbar slot (0 to 8) in the main hand. */
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> compartment : compartments) {
            if (slot < compartment.size()) {
                return compartment.get(slot);
            }
            slot -= compartment.size();
        }
        return ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> compartment : compartments) {
            if (slot < compartment.size()) {
                compartment.set(slot, stack);
                return;
            }
            slot -= compartment.size();
        }
    }

    /** The first empty main slot, or -1. */
    public int getFreeSlot() {
        for (int slot = 0; slot < items.size(); slot++) {
            if (items.get(slot).isEmpty()) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Puts the stack into the main slots, first onto stacks of the same item and components, then into empty slots. The
     * given stack keeps what did not fit; true if any of it was taken.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        for (ItemStack current : items) {
            if (stack.isEmpty()) {
                break;
            }
            if (!current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack)) {
                int move = Math.min(stack.getCount(), current.getMaxStackSize() - current.getCount());
                if (move > 0) {
                    current.grow(move);
                    stack.shrink(move);
                }
            }
        }
        int slot;
        while (!stack.isEmpty() && (slot = getFreeSlot()) >= 0) {
            int move = Math.min(stack.getCount(), stack.getMaxStackSize());
            items.set(slot, stack.copyWithCount(move));
            stack.shrink(move);
        }
        if (stack.getCount() != before) {
            setChanged();
            return true;
        }
        return false;
    }

    /** Puts the stack into that main slot if it is empty, else wherever it fits. */
    public boolean add(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.size() && items.get(slot).isEmpty() && !stack.isEmpty()) {
            items.set(slot, stack.copy());
            stack.setCount(0);
            setChanged();
            return true;
        }
        return add(stack);
    }

    /** Whether any slot holds the same item with the same components. */
    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (ItemStack current : compartment) {
                if (!current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        return compartments.stream().allMatch(compartment -> compartment.stream().allMatch(ItemStack::isEmpty));
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() ? ItemStack.EMPTY : stack.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public boolean stillValid(Player player) {
        return player == this.player && !player.isRemoved();
    }

    @Override
    public void clearContent() {
        compartments.forEach(NonNullList::clear);
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }
}
