/*
 * Keeps, in one saved-data instance, up to three registered fixation beds and the players held on
 * them, and runs the capture and rescue flow. tryCapture picks a random free, valid bed, records a
 * Captive and restrains the player. On every server tick, online captives are pinned back onto
 * their bed, and damage to them is cancelled. Party members open a puzzle through interact;
 * submitPuzzle marks that captive's key as issued and tops up the team's keys, and unlock spends a
 * key and calls release. Removing a bed, resetting the server and timing out an unresolvable bed
 * all end in release, the only method that removes a captive.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.block.WideFurnitureBlock;
import de.welmevo.story.content.StoryContent;
import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.network.RestraintPuzzleOpenPayload;
import de.welmevo.story.network.ScreenFadePayload;
import de.welmevo.story.party.StoryPartyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class SanatoriumCaptureData extends SavedData {
	/**
	 * Caps the registered beds, and when loading also caps how many captives are read back.
	 */
	public static final int MAX_CELLS = 3;
	/**
	 * load discards any stored data whose Format is lower than this, so raising it clears every
	 * bed and captive on the next load.
	 */
	private static final int FORMAT = 2;
	private static final String NAME = "welmevo_sanatorium_capture";
	/**
	 * Entity tag added while a player is restrained; onLogin uses it to clear a leftover forced
	 * pose from a player who is no longer in the captive list.
	 */
	private static final String CAPTURED_TAG = "welmevo_sanatorium_captured";
	/**
	 * 49.0 is 7 squared, so interact and submitPuzzle need the player within 7 blocks of the
	 * centre of the bed's foot block.
	 */
	private static final double INTERACTION_DISTANCE_SQR = 49.0;

	private final List<Cell> cells = new ArrayList<>();
	private final List<Captive> captives = new ArrayList<>();

	public static SanatoriumCaptureData get(ServerLevel level) {
		// Always reads the overworld's storage, whatever level is passed, so beds and captives
		// from every dimension share one instance; a null data-fixer type means stored data is not
		// converted.
		return level.getServer().overworld().getDataStorage().computeIfAbsent(
			new Factory<>(SanatoriumCaptureData::new, SanatoriumCaptureData::load, null), NAME);
	}

	public static boolean isCaptured(ServerPlayer player) {
		return get(player.serverLevel()).findByOccupant(player.getUUID()).isPresent();
	}

	public static boolean hasCaptive(ServerPlayer player) {
		// True when anyone at all is held, not only someone in this player's party; the player
		// only serves to reach the server.
		return !get(player.serverLevel()).captives.isEmpty();
	}

	/**
	 * Returns true when the bed was already registered or is now added, and false only when
	 * MAX_CELLS other beds are registered; Cell record equality makes a duplicate registration a
	 * no-op.
	 */
	public static boolean registerBed(ServerLevel level, BlockPos foot) {
		SanatoriumCaptureData data = get(level);
		Cell cell = new Cell(level.dimension().location().toString(), foot.immutable());
		if (data.cells.contains(cell))
			return true;
		if (data.cells.size() >= MAX_CELLS)
			return false;
		data.cells.add(cell);
		data.setDirty();
		return true;
	}

	public static void unregisterBed(ServerLevel level, BlockPos foot) {
		SanatoriumCaptureData data = get(level);
		Cell cell = new Cell(level.dimension().location().toString(), foot.immutable());
		if (!data.cells.remove(cell))
			return;
		// A captive on a removed bed is released at once, so no captive is left pointing at an
		// unregistered cell.
		data.findByCell(cell).ifPresent(captive -> data.release(level.getServer(), captive));
		data.setDirty();
	}

	public static int registeredBeds(ServerLevel level) {
		return get(level).cells.size();
	}

	/**
	 * Returns false when the player is already held, or when no registered bed is both unoccupied
	 * and still a loaded fixation bed.
	 */
	public static boolean tryCapture(ServerPlayer player) {
		SanatoriumCaptureData data = get(player.serverLevel());
		if (data.findByOccupant(player.getUUID()).isPresent())
			return false;
		List<Cell> free = data.cells.stream()
			.filter(cell -> data.findByCell(cell).isEmpty())
			.filter(cell -> data.validCell(player.getServer(), cell))
			.toList();
		if (free.isEmpty())
			return false;
		// Team keys are wiped only when nobody is held yet, so keys already issued for other
		// captives survive a second capture.
		if (data.captives.isEmpty())
			data.removeTeamKeys(player);
		Cell cell = free.get(player.getRandom().nextInt(free.size()));
		// puzzleVariant falls in 0 to VARIANT_COUNT - 1; the code and variant stay fixed for this
		// capture and are persisted, so the same puzzle is shown after restarts.
		Captive captive = new Captive(player.getUUID(), player.getGameProfile().getName(), cell,
			player.serverLevel().getGameTime(), createPuzzleCode(player), player.getRandom().nextInt(RestraintPuzzlePolicy.VARIANT_COUNT), false);
		data.captives.add(captive);
		data.setDirty();
		data.applyRestraint(player, captive, true);
		player.sendSystemMessage(Component.translatable("message.welmevo_story.capture_wakeup"));
		for (ServerPlayer teammate : StoryPartyManager.members(player)) {
			if (!teammate.getUUID().equals(player.getUUID()))
				teammate.sendSystemMessage(Component.translatable("message.welmevo_story.capture_team_missing", captive.occupantName));
		}
		// Saves story state for the whole party, the captive included.
		StoryPartyManager.members(player).forEach(StoryStatePersistence::save);
		return true;
	}

	/**
	 * Returns false when no captive is on this bed, the player is not in a party, or the player is
	 * beyond 7 blocks; every other path returns true after a message or a puzzle packet.
	 */
	public static boolean interact(ServerPlayer player, BlockPos foot) {
		SanatoriumCaptureData data = get(player.serverLevel());
		Optional<Captive> found = data.findByCell(player.serverLevel(), foot);
		if (found.isEmpty() || !data.isPartyMember(player) || player.distanceToSqr(Vec3.atCenterOf(foot)) > INTERACTION_DISTANCE_SQR)
			return false;
		Captive captive = found.get();
		// Once a key exists, interacting only tops up the team's keys instead of reopening the
		// puzzle.
		if (captive.keyIssued) {
			data.ensureIssuedKeys(player);
			player.displayClientMessage(Component.translatable("message.welmevo_story.capture_key_ready"), true);
			return true;
		}
		// A captive may work on their own puzzle only when every other listed party member is also
		// held.
		if (player.getUUID().equals(captive.occupant) && data.hasFreeOnlineTeammate(player)) {
			player.displayClientMessage(Component.translatable("message.welmevo_story.capture_wait_for_team"), true);
			return true;
		}
		// Only the code and variant go to the client; the answer is checked server side in
		// submitPuzzle.
		player.connection.send(new RestraintPuzzleOpenPayload(foot, captive.puzzleCode, captive.puzzleVariant));
		return true;
	}

	public static void submitPuzzle(ServerPlayer player, BlockPos foot, int answer) {
		SanatoriumCaptureData data = get(player.serverLevel());
		Optional<Captive> found = data.findByCell(player.serverLevel(), foot);
		// Repeats interact's guards, so a crafted packet for a far or foreign bed is ignored with
		// no message.
		if (found.isEmpty() || !data.isPartyMember(player) || player.distanceToSqr(Vec3.atCenterOf(foot)) > INTERACTION_DISTANCE_SQR)
			return;
		Captive captive = found.get();
		if (player.getUUID().equals(captive.occupant) && data.hasFreeOnlineTeammate(player))
			return;
		// A wrong answer only shows a message; there is no attempt limit and the puzzle does not
		// change.
		if (answer != RestraintPuzzlePolicy.answer(captive.puzzleCode, captive.puzzleVariant)) {
			player.displayClientMessage(Component.translatable("message.welmevo_story.capture_puzzle_wrong"), true);
			return;
		}
		// keyIssued flips only once, and ensureIssuedKeys gives only the difference, so solving
		// again does not multiply keys.
		if (!captive.keyIssued) {
			captive.keyIssued = true;
			data.setDirty();
		}
		data.ensureIssuedKeys(player);
		player.sendSystemMessage(Component.translatable("message.welmevo_story.capture_puzzle_solved"));
	}

	public static boolean unlock(ServerPlayer player, BlockPos foot, ItemStack key) {
		SanatoriumCaptureData data = get(player.serverLevel());
		Optional<Captive> found = data.findByCell(player.serverLevel(), foot);
		// Unlike interact, there is no distance check here; the key must be a restraint key and
		// the captive must already have a key issued.
		if (!key.is(StoryContent.RESTRAINT_KEY.get()) || found.isEmpty() || !found.get().keyIssued || !data.isPartyMember(player))
			return false;
		Captive captive = found.get();
		// Players in creative mode keep their key.
		if (!player.getAbilities().instabuild)
			key.shrink(1);
		String rescued = captive.occupantName;
		data.release(player.getServer(), captive);
		// The rescue message goes to the unlocking player's party, read after release has already
		// trimmed surplus keys.
		for (ServerPlayer teammate : StoryPartyManager.members(player)) {
			teammate.sendSystemMessage(Component.translatable("message.welmevo_story.capture_released", rescued));
			StoryStatePersistence.save(teammate);
		}
		return true;
	}

	public static void onLogin(ServerPlayer player) {
		SanatoriumCaptureData data = get(player.serverLevel());
		Optional<Captive> ownCapture = data.findByOccupant(player.getUUID());
		// A held player is pinned back onto the bed without the fade and told again that they woke
		// up.
		if (ownCapture.isPresent()) {
			data.applyRestraint(player, ownCapture.get(), false);
			player.sendSystemMessage(Component.translatable("message.welmevo_story.capture_wakeup"));
			return;
		}
		// release clears the tag and pose only for online players, so a player freed while offline
		// is cleaned up here.
		if (player.getTags().contains(CAPTURED_TAG)) {
			player.removeTag(CAPTURED_TAG);
			player.setForcedPose(null);
		}
		if (!data.isPartyMember(player))
			return;
		for (Captive captive : data.captives)
			player.sendSystemMessage(Component.translatable("message.welmevo_story.capture_team_missing", captive.occupantName));
	}

	public static void onServerTick(ServerTickEvent.Post event) {
		SanatoriumCaptureData data = get(event.getServer().overworld());
		// Iterates a copy because anchor can call release, which removes from captives mid-loop.
		for (Captive captive : List.copyOf(data.captives)) {
			ServerPlayer player = event.getServer().getPlayerList().getPlayer(captive.occupant);
			if (player != null)
				data.anchor(player, captive);
		}
	}

	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		// Cancelling every incoming damage event keeps a restrained player from dying on the bed.
		if (event.getEntity() instanceof ServerPlayer player && isCaptured(player))
			event.setCanceled(true);
	}

	/**
	 * Releases every captive. Keys are then removed only from the party of the first captive who
	 * was online at release; if nobody was online, no keys are removed.
	 */
	public static void resetRuntime(MinecraftServer server) {
		SanatoriumCaptureData data = get(server.overworld());
		ServerPlayer keyOwner = null;
		for (Captive captive : List.copyOf(data.captives)) {
			ServerPlayer released = data.release(server, captive);
			if (keyOwner == null && released != null)
				keyOwner = released;
		}
		if (keyOwner != null)
			data.removeTeamKeys(keyOwner);
	}

	/**
	 * For the head half, steps one block against FACING to reach the foot, for example a head at z
	 * 10 facing north gives a foot at z 11. Blocks lacking either property are returned unchanged.
	 */
	public static BlockPos canonicalFoot(BlockState state, BlockPos pos) {
		if (!state.hasProperty(WideFurnitureBlock.PART) || !state.hasProperty(WideFurnitureBlock.FACING))
			return pos;
		return state.getValue(WideFurnitureBlock.PART) == BedPart.FOOT
			? pos
			: pos.relative(state.getValue(WideFurnitureBlock.FACING).getOpposite());
	}

	private Optional<Captive> findByOccupant(UUID occupant) {
		return captives.stream().filter(captive -> captive.occupant.equals(occupant)).findFirst();
	}

	private Optional<Captive> findByCell(Cell cell) {
		return captives.stream().filter(captive -> captive.cell.equals(cell)).findFirst();
	}

	/**
	 * Matches on the dimension id string plus the exact foot position, so callers must pass the
	 * canonical foot.
	 */
	private Optional<Captive> findByCell(ServerLevel level, BlockPos foot) {
		return captives.stream().filter(captive -> captive.cell.matches(level, foot)).findFirst();
	}

	private void applyRestraint(ServerPlayer player, Captive captive, boolean fade) {
		player.addTag(CAPTURED_TAG);
		if (fade)
			player.connection.send(new ScreenFadePayload(2, 24));
		anchor(player, captive);
	}

	/**
	 * If the bed cannot be resolved (missing, broken or unloaded), the captive is released instead
	 * of pinned.
	 */
	private void anchor(ServerPlayer player, Captive captive) {
		Optional<BedLocation> bed = resolve(player.getServer(), captive.cell);
		if (bed.isEmpty()) {
			release(player.getServer(), captive);
			return;
		}
		if (player.serverLevel() != bed.get().level()) {
			player.teleportTo(bed.get().level(), bed.get().position().x, bed.get().position().y, bed.get().position().z, Set.of(), bed.get().yaw(), 0);
		} else if (player.position().distanceToSqr(bed.get().position()) > 0.015) {
			player.connection.teleport(bed.get().position().x, bed.get().position().y, bed.get().position().z, bed.get().yaw(), 0);
		}
		// Clearing velocity and fall distance each tick stops movement and fall damage from
		// building up while the player is pinned.
		player.setDeltaMovement(Vec3.ZERO);
		player.fallDistance = 0;
		player.setForcedPose(Pose.SLEEPING);
	}

	/**
	 * Returns null when the captive was already removed or the player is offline; the record is
	 * dropped either way except in the first case.
	 */
	private ServerPlayer release(MinecraftServer server, Captive captive) {
		if (!captives.remove(captive))
			return null;
		setDirty();
		ServerPlayer released = server.getPlayerList().getPlayer(captive.occupant);
		if (released != null) {
			released.removeTag(CAPTURED_TAG);
			released.setForcedPose(null);
			// The exit teleport happens only while the bed still resolves; otherwise the player
			// stays where they are.
			resolve(server, captive.cell).ifPresent(bed -> {
				Vec3 exit = safeExit(bed.level(), bed.foot(), bed.facing());
				released.teleportTo(bed.level(), exit.x, exit.y, exit.z, Set.of(), bed.yaw(), 0);
			});
			// Runs after removal so issuedKeyCount no longer counts this captive's key.
			trimExcessTeamKeys(released);
		}
		return released;
	}

	private void ensureIssuedKeys(ServerPlayer player) {
		// Example: two captives with keys issued and one key held across the team gives missing =
		// 1; zero or negative gives nothing.
		int missing = issuedKeyCount() - teamKeyCount(player);
		for (int index = 0; index < missing; index++) {
			ItemStack key = new ItemStack(StoryContent.RESTRAINT_KEY.get());
			// A key that does not fit in the inventory is dropped at the player.
			if (!player.getInventory().add(key))
				player.drop(key, false);
		}
		player.containerMenu.broadcastChanges();
	}

	private int issuedKeyCount() {
		return (int) captives.stream().filter(captive -> captive.keyIssued).count();
	}

	private int teamKeyCount(ServerPlayer player) {
		int count = 0;
		for (ServerPlayer teammate : StoryPartyManager.members(player)) {
			// Counts keys across every slot of every party member, so keys are shared by the team
			// rather than tied to one captive.
			for (int slot = 0; slot < teammate.getInventory().getContainerSize(); slot++) {
				ItemStack stack = teammate.getInventory().getItem(slot);
				if (stack.is(StoryContent.RESTRAINT_KEY.get()))
					count += stack.getCount();
			}
		}
		return count;
	}

	private void trimExcessTeamKeys(ServerPlayer player) {
		int excess = teamKeyCount(player) - issuedKeyCount();
		if (excess <= 0)
			return;
		for (ServerPlayer teammate : StoryPartyManager.members(player)) {
			// Takes at most one key from each matching slot, moving on to the next teammate once
			// their slots are exhausted.
			for (int slot = 0; slot < teammate.getInventory().getContainerSize() && excess > 0; slot++) {
				ItemStack stack = teammate.getInventory().getItem(slot);
				if (!stack.is(StoryContent.RESTRAINT_KEY.get()))
					continue;
				stack.shrink(1);
				excess--;
			}
			teammate.containerMenu.broadcastChanges();
			if (excess <= 0)
				return;
		}
	}

	/**
	 * Clears every restraint-key stack from each party member regardless of count.
	 */
	private void removeTeamKeys(ServerPlayer player) {
		for (ServerPlayer teammate : StoryPartyManager.members(player)) {
			for (int slot = 0; slot < teammate.getInventory().getContainerSize(); slot++)
				if (teammate.getInventory().getItem(slot).is(StoryContent.RESTRAINT_KEY.get()))
					teammate.getInventory().setItem(slot, ItemStack.EMPTY);
			teammate.containerMenu.broadcastChanges();
		}
	}

	private boolean hasFreeOnlineTeammate(ServerPlayer captivePlayer) {
		return StoryPartyManager.members(captivePlayer).stream()
			.anyMatch(teammate -> !teammate.getUUID().equals(captivePlayer.getUUID()) && findByOccupant(teammate.getUUID()).isEmpty());
	}

	private boolean isPartyMember(ServerPlayer player) {
		return StoryPartyManager.members(player).stream().anyMatch(member -> member.getUUID().equals(player.getUUID()));
	}

	private boolean validCell(MinecraftServer server, Cell cell) {
		Optional<BedLocation> resolved = resolve(server, cell);
		// Requires the cell to resolve to a loaded fixation bed at its foot position.
		return resolved.isPresent() && resolved.get().level().hasChunkAt(cell.foot())
			&& resolved.get().level().getBlockState(cell.foot()).is(StoryContent.CAPTURE_FIXATION_BED.get());
	}

	/**
	 * Example: foot (0,64,0) facing north puts the head at (0,64,-1), the lying position at
	 * (0.5,64.72,-0.5), and yaw at 180 + 180 = 360.
	 */
	private static Optional<BedLocation> resolve(MinecraftServer server, Cell cell) {
		if (cell == null)
			return Optional.empty();
		ResourceLocation id = ResourceLocation.tryParse(cell.dimension());
		if (id == null)
			return Optional.empty();
		ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
		if (level == null || !level.hasChunkAt(cell.foot()))
			return Optional.empty();
		BlockState state = level.getBlockState(cell.foot());
		if (!state.is(StoryContent.CAPTURE_FIXATION_BED.get()))
			return Optional.empty();
		Direction facing = state.getValue(WideFurnitureBlock.FACING);
		BlockPos head = cell.foot().relative(facing);
		Vec3 position = new Vec3(head.getX() + 0.5, head.getY() + 0.72, head.getZ() + 0.5);
		float yaw = facing.toYRot() + 180.0F;
		return Optional.of(new BedLocation(level, cell.foot(), facing, position, yaw));
	}

	private static Vec3 safeExit(ServerLevel level, BlockPos foot, Direction facing) {
		// Tries the block to the clockwise side of the foot, then the counter-clockwise side, then
		// behind it.
		for (BlockPos candidate : List.of(
			foot.relative(facing.getClockWise()),
			foot.relative(facing.getCounterClockWise()),
			foot.relative(facing.getOpposite())
		)) {
			// Both the candidate and the block above it must have no collision, leaving room for a
			// standing player.
			if (level.getBlockState(candidate).getCollisionShape(level, candidate).isEmpty()
				&& level.getBlockState(candidate.above()).getCollisionShape(level, candidate.above()).isEmpty())
				return Vec3.atBottomCenterOf(candidate);
		}
		// When all three candidates are blocked, the player is placed standing on top of the foot
		// block.
		return Vec3.atBottomCenterOf(foot.above());
	}

	private static int createPuzzleCode(ServerPlayer player) {
		int code = 0;
		// Builds the code by appending SEQUENCE_LENGTH random symbols, each below SYMBOL_COUNT,
		// through RestraintPuzzlePolicy.append, which defines the encoding.
		for (int index = 0; index < RestraintPuzzlePolicy.SEQUENCE_LENGTH; index++)
			code = RestraintPuzzlePolicy.append(code, player.getRandom().nextInt(RestraintPuzzlePolicy.SYMBOL_COUNT));
		return code;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		tag.putInt("Format", FORMAT);
		ListTag cellList = new ListTag();
		for (Cell cell : cells)
			cellList.add(saveCell(cell));
		tag.put("Cells", cellList);
		ListTag captiveList = new ListTag();
		// Each captive entry reuses the Dimension and Foot keys from saveCell, so loadCell reads a
		// captive's cell from the same compound.
		for (Captive captive : captives) {
			CompoundTag value = saveCell(captive.cell);
			value.putUUID("Occupant", captive.occupant);
			value.putString("OccupantName", captive.occupantName);
			value.putLong("CapturedAt", captive.capturedAt);
			value.putInt("PuzzleCode", captive.puzzleCode);
			value.putInt("PuzzleVariant", captive.puzzleVariant);
			value.putBoolean("KeyIssued", captive.keyIssued);
			captiveList.add(value);
		}
		tag.put("Captives", captiveList);
		return tag;
	}

	private static CompoundTag saveCell(Cell cell) {
		CompoundTag value = new CompoundTag();
		value.putString("Dimension", cell.dimension());
		value.putLong("Foot", cell.foot().asLong());
		return value;
	}

	private static SanatoriumCaptureData load(CompoundTag tag, HolderLookup.Provider registries) {
		SanatoriumCaptureData data = new SanatoriumCaptureData();
		if (tag.getInt("Format") < FORMAT)
			return data;
		ListTag cellList = tag.getList("Cells", Tag.TAG_COMPOUND);
		// Entries beyond MAX_CELLS are silently dropped.
		for (int index = 0; index < cellList.size() && data.cells.size() < MAX_CELLS; index++)
			data.cells.add(loadCell(cellList.getCompound(index)));
		ListTag captiveList = tag.getList("Captives", Tag.TAG_COMPOUND);
		for (int index = 0; index < captiveList.size() && data.captives.size() < MAX_CELLS; index++) {
			CompoundTag value = captiveList.getCompound(index);
			// Captive entries without an Occupant UUID are skipped.
			if (value.hasUUID("Occupant"))
				data.captives.add(new Captive(value.getUUID("Occupant"), value.getString("OccupantName"), loadCell(value),
					value.getLong("CapturedAt"), value.getInt("PuzzleCode"), value.getInt("PuzzleVariant"), value.getBoolean("KeyIssued")));
		}
		return data;
	}

	private static Cell loadCell(CompoundTag value) {
		return new Cell(value.getString("Dimension"), BlockPos.of(value.getLong("Foot")));
	}

	private record Cell(String dimension, BlockPos foot) {
		/**
		 * Compares the dimension as its id string, the same form registerBed stores.
		 */
		private boolean matches(ServerLevel level, BlockPos position) {
			return dimension.equals(level.dimension().location().toString()) && foot.equals(position);
		}
	}

	/**
	 * Has no equals override, so captives are compared by identity and release removes the exact
	 * instance found; only keyIssued changes after creation.
	 */
	private static final class Captive {
		private final UUID occupant;
		private final String occupantName;
		private final Cell cell;
		private final long capturedAt;
		private final int puzzleCode;
		private final int puzzleVariant;
		private boolean keyIssued;

		private Captive(UUID occupant, String occupantName, Cell cell, long capturedAt, int puzzleCode, int puzzleVariant, boolean keyIssued) {
			this.occupant = occupant;
			this.occupantName = occupantName;
			this.cell = cell;
			this.capturedAt = capturedAt;
			this.puzzleCode = puzzleCode;
			this.puzzleVariant = puzzleVariant;
			this.keyIssued = keyIssued;
		}
	}

	/**
	 * Resolved bed data: the level, foot, facing, the lying position over the head block, and the
	 * yaw that faces the player toward the foot.
	 */
	private record BedLocation(ServerLevel level, BlockPos foot, Direction facing, Vec3 position, float yaw) {
	}
}
