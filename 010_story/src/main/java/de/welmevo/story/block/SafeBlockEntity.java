/*
 * Stores a 27-slot inventory and a safe combination for SafeBlock and saves both to NBT.
 * Combinations pass through normalizeCombination on set and on load, so an invalid value is
 * ignored or replaced by the default. Removal methods hand out copies of items from the mod's own
 * namespace, other than block items, and leave the originals in place. ReadOnlyChestMenu uses
 * mayClaim and markClaimed, backed by StoryPlayerData, to keep per-player claim records keyed by
 * position, slot and item.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.StoryPlayerData;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class SafeBlockEntity extends BlockEntity implements Container, MenuProvider, ClaimableContainer {
	/**
	 * Already in normalized form, so it passes through normalizeCombination unchanged.
	 */
	public static final String DEFAULT_COMBINATION = "L19-R8-L17";

	private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
	private String code = DEFAULT_COMBINATION;

	public SafeBlockEntity(final BlockPos pos, final BlockState state) {
		super(StoryContent.SAFE_ENTITY.get(), pos, state);
	}

	public String getCode() {
		return code;
	}

	public void setCode(final String code) {
		final String normalized = normalizeCombination(code);
		// Invalid input keeps the current code and does not mark the entity dirty.
		if(normalized == null) return;
		this.code = normalized;
		setChanged();
	}

	// Accepts three alternating L/R moves (0-39), e.g. "L19-R8-L17"; returns null when invalid
	public static String normalizeCombination(final String input) {
		if(input == null) return null;
		// For example, " l19-r8-l17 " trims and upper-cases to L19-R8-L17 and splits into three
		// moves.
		final String[] moves = input.trim().toUpperCase(Locale.ROOT).split("-");
		if(moves.length != 3) return null;

		final StringBuilder normalized = new StringBuilder();
		char previousDirection = 0;
		for(final String move : moves) {
			// Allows one digit, or two digits starting with 1-3, so L07 and L40 are rejected.
			if(!move.matches("[LR](?:[0-9]|[1-3][0-9])")) return null;
			final char direction = move.charAt(0);
			// Consecutive moves must switch direction, so L19-L8-R17 fails at the second move.
			if(direction == previousDirection) return null;
			if(!normalized.isEmpty()) normalized.append('-');
			normalized.append(direction).append(Integer.parseInt(move.substring(1)));
			previousDirection = direction;
		}
		return normalized.toString();
	}

	@Override
	protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// A fresh list ensures that slots absent from the tag end up empty rather than keeping old
		// stacks.
		items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
		ContainerHelper.loadAllItems(tag, items, registries);
		final String loadedCode = normalizeCombination(tag.getString("SafeCode"));
		// A stored code that fails validation falls back to DEFAULT_COMBINATION.
		code = loadedCode == null ? DEFAULT_COMBINATION : loadedCode;
	}

	@Override
	protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		ContainerHelper.saveAllItems(tag, items, registries);
		tag.putString("SafeCode", code);
	}

	@Override
	public int getContainerSize() {
		return 27;
	}

	@Override
	public boolean isEmpty() {
		return items.stream().allMatch(ItemStack::isEmpty);
	}

	@Override
	public ItemStack getItem(final int slot) {
		return items.get(slot);
	}

	@Override
	public ItemStack removeItem(final int slot, final int amount) {
		final ItemStack source = items.get(slot);
		// Quest items stay in the slot: the caller gets a copy of at most amount items, and the
		// entity is not marked changed.
		if(isReusableQuestItem(source)) return source.copyWithCount(Math.min(amount, source.getCount()));

		final ItemStack stack = ContainerHelper.removeItem(items, slot, amount);
		// Only an actual removal marks the entity dirty.
		if(!stack.isEmpty()) setChanged();
		return stack;
	}

	@Override
	public ItemStack removeItemNoUpdate(final int slot) {
		final ItemStack source = items.get(slot);
		// Applies the same copy rule when a whole slot is taken without an update.
		return isReusableQuestItem(source) ? source.copy() : ContainerHelper.takeItem(items, slot);
	}

	@Override
	public boolean canTakeItem(final Container target, final int slot, final ItemStack stack) {
		// Quest items are only claimed by players through the menu, never pulled out by other containers.
		return !isReusableQuestItem(stack);
	}

	// Quest items of this mod are handed out as copies and stay in the safe
	private static boolean isReusableQuestItem(final ItemStack stack) {
		// Block items are excluded, so blocks from the same namespace are removed normally.
		return !stack.isEmpty() && !(stack.getItem() instanceof BlockItem) && BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals("welmevo_story");
	}

	@Override
	public void setItem(final int slot, final ItemStack stack) {
		items.set(slot, stack);
		// Trims the stack in place after it is stored, so the slot holds the limited count.
		stack.limitSize(getMaxStackSize(stack));
		setChanged();
	}

	@Override
	public boolean stillValid(final Player player) {
		// Requires this entity to still sit at its position and the player to be within 8 blocks
		// of its centre (64 is the squared distance).
		return level != null && level.getBlockEntity(worldPosition) == this && player.distanceToSqr(worldPosition.getCenter()) <= 64;
	}

	@Override
	public void clearContent() {
		items.clear();
		setChanged();
	}

	@Override
	public Component getDisplayName() {
		return Component.translatable("container.welmevo_story.safe");
	}

	@Override
	public @Nullable AbstractContainerMenu createMenu(final int id, final Inventory inventory, final Player player) {
		// Three rows of the vanilla 9x3 chest layout, matching the 27 slots.
		return new ReadOnlyChestMenu(MenuType.GENERIC_9x3, id, inventory, this, 3, player);
	}

	@Override
	public boolean mayClaim(final Player player, final int slot) {
		// A slot can be claimed only when it is in range and non-empty and StoryPlayerData has no
		// record yet for this player, position, slot and item.
		return level != null && slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && !StoryPlayerData.hasClaimed(player, level, worldPosition, slot, items.get(slot));
	}

	@Override
	public void markClaimed(final Player player, final int slot) {
		// Out-of-range slots and an unset level are ignored without recording anything.
		if(level != null && slot >= 0 && slot < items.size()) StoryPlayerData.markClaimed(player, level, worldPosition, slot, items.get(slot));
	}
}
