/*
 * Block entity that stores 27 item stacks and offers them as a Container to a read-only chest
 * menu. The list is saved and loaded through ContainerHelper, and removeItem, setItem and
 * clearContent call setChanged so the chunk is written again. createMenu builds a
 * ReadOnlyChestMenu over this entity for the opening player. mayClaim and markClaimed fulfil
 * ClaimableContainer by passing the player, level, position, slot and current stack to
 * StoryPlayerData, which keeps the per-player claim record.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.StoryPlayerData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 27-slot story container shared by the value locker, the B17 locker and both cabinets. Players
 * get copies through ReadOnlyChestMenu, one claim per player and slot; only admins in creative
 * edit the contents.
 */
public final class ValueLockerBlockEntity extends BlockEntity implements Container, MenuProvider, ClaimableContainer {
    /**
     * 27 must match getContainerSize and the 9×3 menu.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);

    public ValueLockerBlockEntity(BlockPos pos, BlockState state) {
        // The block entity type is the value locker entry registered in StoryContent.
        super(StoryContent.VALUE_LOCKER_ENTITY.get(), pos, state);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Slots are reset before loading, since loading only fills slots present in the tag.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // ContainerHelper writes only the non-empty stacks, each with its slot index, which is why
        // loading starts from an empty list.
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    public int getContainerSize() {
        return 27;
    }

    @Override
    public boolean isEmpty() {
        // True only when each of the 27 slots holds an empty stack.
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        // Returns the stored stack itself, so a caller that changes it must call setChanged.
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Splits off up to amount from the slot; setChanged runs only when something was actually
        // taken.
        ItemStack stack = ContainerHelper.removeItem(items, slot, amount);
        if (!stack.isEmpty()) setChanged();
        return stack;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Takes the whole stack and leaves the slot empty; unlike removeItem it does not call
        // setChanged.
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // The stack is stored first and then capped in place to the container's maximum, so an
        // oversized stack shrinks after it is placed.
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared.
        return level != null && level.getBlockEntity(worldPosition) == this && player.distanceToSqr(worldPosition.getCenter()) <= 64;
    }

    @Override
    public void clearContent() {
        // Resets every slot to the empty stack while the list keeps its 27-slot size.
        items.clear();
        setChanged();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.welmevo_story.value_locker");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // Three rows of nine match GENERIC_9x3 and the 27 slots; the opening player is passed to
        // the menu as well.
        return new ReadOnlyChestMenu(MenuType.GENERIC_9x3, id, inventory, this, 3, player);
    }

    @Override
    public boolean mayClaim(Player player, int slot) {
        // Claims are recorded per player, position, slot and stack; an empty slot is never claimable.
        return level != null && slot >= 0 && slot < items.size() && !items.get(slot).isEmpty()
                && !StoryPlayerData.hasClaimed(player, level, worldPosition, slot, items.get(slot));
    }

    @Override
    public void markClaimed(Player player, int slot) {
        // Records the slot's current stack, so mayClaim for the same player, position, slot and
        // stack returns false afterwards; a missing level or out-of-range slot records nothing.
        if (level != null && slot >= 0 && slot < items.size()) StoryPlayerData.markClaimed(player, level, worldPosition, slot, items.get(slot));
    }
}
