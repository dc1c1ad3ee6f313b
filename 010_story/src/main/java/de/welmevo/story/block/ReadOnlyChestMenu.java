/*
 * Shows a chest as a grid that players can only take copies from, unless the viewer is an admin
 * with creative building, who edits it normally. Each chest slot is replaced by one that refuses
 * placement and hands out copies without shrinking the chest. On a take, the slot records the
 * find, claims the slot for the taker through ClaimableContainer, and passes a copy to party
 * members who may still claim it. Shift-clicks from chest slots are rerouted so they move copies
 * into the player inventory and go through the same take handling.
 */
package de.welmevo.story.block;

import de.welmevo.story.dialog.StoryProgress;
import de.welmevo.story.party.StoryPartyManager;
import de.welmevo.story.permission.StoryPermissions;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class ReadOnlyChestMenu extends ChestMenu {
        /**
         * Computed once in the constructor, so it does not follow permission or ability changes
         * made while the menu is open.
         */
        private final boolean editable;
    private final int sourceSlotCount;

    public ReadOnlyChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows, Player player) {
        super(type, containerId, inventory, container, rows);
        this.editable = StoryPermissions.isAdmin(player) && player.getAbilities().instabuild;
        // Chest slots occupy indices 0 to rows*9-1, and the player's inventory slots come after
        // them.
        this.sourceSlotCount = rows * 9;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                int slotIndex = column + row * 9;
                // Unless editable, the slot hands out copies and leaves the chest contents untouched.
                this.slots.set(slotIndex, new Slot(container, slotIndex, 8 + column * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return editable;
                    }

                    @Override
                    public boolean mayPickup(Player takingPlayer) {
                        // A container that is not claimable allows taking freely; a claimable one
                        // decides whether this player may still take from this slot.
                        return editable || !(this.container instanceof ClaimableContainer claimable)
                                || claimable.mayClaim(takingPlayer, getSlotIndex());
                    }

                    @Override
                    public ItemStack getItem() {
                        ItemStack stored = super.getItem();
                        return editable ? stored : stored.copy();
                    }

                    @Override
                    public void setByPlayer(ItemStack stack, ItemStack previous) {
                        if (editable) super.setByPlayer(stack, previous);
                    }

                    @Override
                    public void set(ItemStack stack) {
                        if (editable) super.set(stack);
                    }

                    @Override
                    public ItemStack remove(int amount) {
                        ItemStack stored = this.container.getItem(getSlotIndex());
                        if (stored.isEmpty()) return ItemStack.EMPTY;
                        // Returns a copy of at most the stored count: asking for 64 from a stack
                        // of 10 yields 10, and the chest keeps all 10.
                        if (!editable) return stored.copyWithCount(Math.min(amount, stored.getCount()));
                        return super.remove(amount);
                    }

                    @Override
                    public void onTake(Player takingPlayer, ItemStack stack) {
                        if (!editable) {
                            StoryProgress.markItemFound(takingPlayer, stack);
                            if (this.container instanceof ClaimableContainer claimable) {
                                claimable.markClaimed(takingPlayer, getSlotIndex());
                                shareClaimWithOnlineTeam(takingPlayer, claimable, getSlotIndex(), stack);
                            }
                        }
                        super.onTake(takingPlayer, stack);
                    }
                });
            }
        }
    }

    private void shareClaimWithOnlineTeam(Player source, ClaimableContainer claimable, int slotIndex,
                                          ItemStack claimedStack) {
        // Only server players have a party, and an empty take shares nothing.
        if (!(source instanceof ServerPlayer serverPlayer) || claimedStack.isEmpty()) return;
        for (ServerPlayer teammate : StoryPartyManager.members(serverPlayer)) {
            if (teammate.getUUID().equals(source.getUUID())
                    || !claimable.mayClaim(teammate, slotIndex)) {
                continue;
            }
            ItemStack reward = claimedStack.copy();
            // A teammate who already holds a matching item gets nothing new. Otherwise the copy
            // goes into their inventory, and whatever does not fit is dropped by the teammate.
            if (!teammate.getInventory().contains(reward) && !teammate.addItem(reward)) {
                teammate.drop(reward, false);
            }
            StoryProgress.markItemFound(teammate, claimedStack);
            // The slot is marked as claimed even when the teammate already held the item, so that
            // teammate cannot take from this slot later.
            claimable.markClaimed(teammate, slotIndex);
        }
        // The notice goes to every member in the list, even when no teammate received a copy.
        StoryPartyManager.members(serverPlayer).forEach(teammate -> teammate.displayClientMessage(
                Component.translatable(
                        "message.welmevo_story.team_item_found",
                        source.getDisplayName(),
                        claimedStack.getHoverName()
                ),
                false
        ));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Editable menus and clicks in the player's own inventory use the normal chest behaviour.
        if (editable || slotIndex >= this.sourceSlotCount) return super.quickMoveStack(player, slotIndex);
        Slot slot = this.slots.get(slotIndex);
        if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;
        // getItem returns a copy here, so the move below shrinks only that copy and the chest
        // keeps its stack.
        ItemStack available = slot.getItem();
        ItemStack result = available.copy();
        int originalCount = available.getCount();
        // The final true fills the player inventory starting from its last slot.
        if (!this.moveItemStackTo(available, this.sourceSlotCount, this.slots.size(), true)) {
            return ItemStack.EMPTY;
        }
        // Example: with 16 in the slot and room for 10, available drops to 6, so moved is 10, and
        // onTake sees a stack of 10 while the chest still holds 16.
        int moved = originalCount - available.getCount();
        if (moved <= 0) return ItemStack.EMPTY;
        slot.onTake(player, result.copyWithCount(moved));
        return result;
    }
}
