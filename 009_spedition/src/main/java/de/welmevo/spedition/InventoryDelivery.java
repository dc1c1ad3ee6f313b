/*
 * Places a list of item stacks into the player's first 36 inventory slots as one all-or-nothing
 * step, and can undo that placement. deliver first runs fits on copies of those slots. It then
 * repeats the same merge-first, empty-slot-second placement on the real inventory, recording each
 * slot it touches as a Placement. rollback replays that exact list backwards, so it must get what
 * deliver returned before other changes land on those slots.
 */
package de.welmevo.spedition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

final class InventoryDelivery {
    private InventoryDelivery() {}

    record Placement(int slot, ItemStack before) {}

    /** Legt alle Stacks vollständig ein oder verändert das Inventar gar nicht. */
    static List<Placement> deliver(ServerPlayer player, List<ItemStack> stacks) {
        // A null result means the inventory was not touched because the stacks do not fit; callers
        // must check for null, not for an empty list.
        if (!fits(player, stacks)) return null;
        List<Placement> changed = new ArrayList<>();
        for (ItemStack offered : stacks) {
            ItemStack remaining = offered.copy();
            // Gleichartige Stacks zuerst füllen, um unnötige Belegung freier Slots zu vermeiden.
            for (int slot = 0; slot < 36 && !remaining.isEmpty(); slot++) {
                ItemStack current = player.getInventory().getItem(slot);
                if (current.isEmpty() || !ItemStack.isSameItemSameComponents(current, remaining)) continue;
                int move = Math.min(remaining.getCount(), current.getMaxStackSize() - current.getCount());
                if (move <= 0) continue;
                // The snapshot is taken before grow because current is the live inventory stack
                // and is changed in place.
                changed.add(new Placement(slot, current.copy()));
                current.grow(move); remaining.shrink(move);
            }
            for (int slot = 0; slot < 36 && !remaining.isEmpty(); slot++) {
                if (!player.getInventory().getItem(slot).isEmpty()) continue;
                changed.add(new Placement(slot, ItemStack.EMPTY));
                // An empty slot gets at most one full stack; for example, 100 of an item with max
                // size 64 fills one empty slot with 64 and the next with 36.
                int move = Math.min(remaining.getCount(), remaining.getMaxStackSize());
                player.getInventory().setItem(slot, remaining.copyWithCount(move));
                remaining.shrink(move);
            }
        }
        player.inventoryMenu.broadcastChanges();
        return changed;
    }

    static void rollback(ServerPlayer player, List<Placement> placements) {
        // Newest first matters when one slot was touched twice. If one stack filled an empty slot
        // and a later stack of the same kind grew it, the EMPTY snapshot is restored last and
        // wins.
        for (int index = placements.size() - 1; index >= 0; index--) {
            Placement placement = placements.get(index);
            player.getInventory().setItem(placement.slot(), placement.before().copy());
        }
        player.inventoryMenu.broadcastChanges();
    }

    private static boolean fits(ServerPlayer player, List<ItemStack> offered) {
        List<ItemStack> simulation = new ArrayList<>(36);
        for (int slot = 0; slot < 36; slot++) simulation.add(player.getInventory().getItem(slot).copy());
        for (ItemStack stack : offered) {
            int remaining = stack.getCount();
            for (ItemStack current : simulation) {
                if (remaining <= 0 || current.isEmpty()
                        || !ItemStack.isSameItemSameComponents(current, stack)) continue;
                int move = Math.min(remaining, current.getMaxStackSize() - current.getCount());
                current.grow(move); remaining -= move;
            }
            for (int slot = 0; slot < simulation.size() && remaining > 0; slot++) {
                if (!simulation.get(slot).isEmpty()) continue;
                int move = Math.min(remaining, stack.getMaxStackSize());
                simulation.set(slot, stack.copyWithCount(move)); remaining -= move;
            }
            // Space taken by earlier stacks stays taken, so one later stack that no longer fits
            // fails the whole list.
            if (remaining > 0) return false;
        }
        return true;
    }
}
