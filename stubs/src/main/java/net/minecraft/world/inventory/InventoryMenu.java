// Stand-in for Minecraft's InventoryMenu (host, not rebuilt): the player's own inventory screen on the server. Client
// and server share one process here, so the client reads the server's slots directly and a broadcast has nothing to
// send; it counts the broadcasts.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    private final Inventory inventory;
    private int broadcasts;

    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        this.inventory = inventory;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            addSlot(new Slot(inventory, slot, 0, 0));
        }
    }

    @Override
    public boolean stillValid(net.minecraft.world.entity.player.Player player) {
        return true;
    }

    /** Shift-click between the hotbar and the rest of the main slots. */
    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(net.minecraft.world.entity.player.Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem() || index >= 36) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        net.minecraft.world.item.ItemStack stack = slot.getItem();
        net.minecraft.world.item.ItemStack original = stack.copy();
        if (!(index < 9 ? moveItemStackTo(stack, 9, 36, false) : moveItemStackTo(stack, 0, 9, false))) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        slot.setChanged();
        return original;
    }

    @Override
    public void broadcastChanges() {
        broadcasts++;
    }
}
