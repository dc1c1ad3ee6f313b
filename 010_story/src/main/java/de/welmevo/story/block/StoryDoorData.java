/*
 * Keeps, in the overworld's saved data, the positions of sanatorium entrance doors from any
 * dimension, along with a pending-close flag and an optional game-time deadline. Callers register
 * doors with remember. A close is either requested at once or scheduled, and the server tick
 * handler turns a due deadline into a request. While a request is pending, closeLoaded
 * force-closes each remembered door whose chunk is loaded and drops it, so doors in unloaded
 * chunks wait for a later pass. The request clears itself once no doors remain.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class StoryDoorData extends SavedData {
    private static final String NAME = "welmevo_story_doors";

    private final Set<DoorRef> sanatoriumDoors = new HashSet<>();
    private boolean closeRequested;
    /**
     * A value of -1 means no close is scheduled; any non-negative value is an overworld game time.
     */
    private long closeAtGameTime = -1L;

    public static StoryDoorData get(ServerLevel level) {
        // Always stored in the overworld's data storage, so every dimension shares one instance.
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(StoryDoorData::new, StoryDoorData::load, null), NAME);
    }

    public void remember(ServerLevel level, BlockPos lowerPos) {
        DoorRef ref = new DoorRef(level.dimension().location().toString(), lowerPos.immutable());
        // The record has value equality, so registering a door already in the set does not mark
        // the data dirty again.
        if (sanatoriumDoors.add(ref)) {
            setDirty();
        }
        // A door registered while a close is pending is closed right away if its chunk is loaded.
        if (closeRequested) {
            closeLoaded(level.getServer());
        }
    }

    public void requestSanatoriumClose(MinecraftServer server) {
        // An immediate request cancels any scheduled deadline.
        closeAtGameTime = -1L;
        closeRequested = true;
        setDirty();
        closeLoaded(server);
    }

    public void scheduleSanatoriumClose(MinecraftServer server, long delayTicks) {
        long requestedTime = server.overworld().getGameTime() + Math.max(0L, delayTicks);
        // The earliest deadline wins: with a close due at game time 500, scheduling one for 300
        // moves it to 300, while one for 800 is ignored. A negative delay counts as zero.
        if (closeAtGameTime < 0L || requestedTime < closeAtGameTime) {
            closeAtGameTime = requestedTime;
            setDirty();
        }
    }

    public void reset(MinecraftServer server) {
        closeAtGameTime = -1L;
        // Runs a close pass first so loaded doors are shut before the set is cleared; doors in
        // unloaded chunks are forgotten without being closed.
        closeRequested = true;
        closeLoaded(server);
        sanatoriumDoors.clear();
        closeRequested = false;
        setDirty();
    }

    // Closes doors in loaded chunks; doors in unloaded chunks stay pending until they are reached.
    private void closeLoaded(MinecraftServer server) {
        if (!closeRequested) {
            return;
        }
        Iterator<DoorRef> iterator = sanatoriumDoors.iterator();
        while (iterator.hasNext()) {
            DoorRef ref = iterator.next();
            ResourceLocation id = ResourceLocation.tryParse(ref.dimension());
            // A dimension string that cannot be parsed can never be resolved, so its entry is
            // discarded.
            if (id == null) {
                iterator.remove();
                continue;
            }
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            ServerLevel level = server.getLevel(key);
            // If the dimension is missing or the chunk is unloaded, the entry is kept for a later
            // pass.
            if (level != null && level.hasChunkAt(ref.pos())) {
                // The block must be both a ProgressLockedDoorBlock and the sanatorium entrance
                // door; any other block leaves the world untouched.
                if (level.getBlockState(ref.pos()).getBlock() instanceof ProgressLockedDoorBlock door
                        && level.getBlockState(ref.pos()).is(StoryContent.SANATORIUM_ENTRANCE_DOOR.get())) {
                    door.forceClose(level, ref.pos());
                }
                // The entry is removed whether or not a door was found, so a replaced block is not
                // checked again.
                iterator.remove();
            }
        }
        if (sanatoriumDoors.isEmpty()) {
            closeRequested = false;
        }
        setDirty();
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // Only check once per second.
        if (event.getServer().getTickCount() % 20 != 0) {
            return;
        }
        StoryDoorData data = get(event.getServer().overworld());
        // A reached deadline becomes a standing request, which persists until every remembered
        // door has been handled.
        if (data.closeAtGameTime >= 0L && event.getServer().overworld().getGameTime() >= data.closeAtGameTime) {
            data.closeAtGameTime = -1L;
            data.closeRequested = true;
            data.setDirty();
        }
        if (data.closeRequested) {
            data.closeLoaded(event.getServer());
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("CloseRequested", closeRequested);
        tag.putLong("CloseAtGameTime", closeAtGameTime);
        ListTag doors = new ListTag();
        for (DoorRef ref : sanatoriumDoors) {
            CompoundTag door = new CompoundTag();
            door.putString("Dimension", ref.dimension());
            // The position is packed into a single long, and the dimension is stored as its string
            // id.
            door.putLong("Pos", ref.pos().asLong());
            doors.add(door);
        }
        tag.put("SanatoriumDoors", doors);
        return tag;
    }

    private static StoryDoorData load(CompoundTag tag, HolderLookup.Provider registries) {
        StoryDoorData data = new StoryDoorData();
        data.closeRequested = tag.getBoolean("CloseRequested");
        // If the key is absent, the value falls back to -1, meaning no close is scheduled.
        data.closeAtGameTime = tag.contains("CloseAtGameTime", Tag.TAG_LONG) ? tag.getLong("CloseAtGameTime") : -1L;
        ListTag doors = tag.getList("SanatoriumDoors", Tag.TAG_COMPOUND);
        for (int index = 0; index < doors.size(); index++) {
            CompoundTag door = doors.getCompound(index);
            data.sanatoriumDoors.add(new DoorRef(
                    door.getString("Dimension"),
                    BlockPos.of(door.getLong("Pos"))
            ));
        }
        return data;
    }

    private record DoorRef(String dimension, BlockPos pos) {
    }
}
