/*
 * Saved world record of a single vault seal: its center, facing, dimension, whether it is open and
 * when it should close again. `VaultSealBlock.build` calls `set` to record it as closed, and the
 * block's final tick calls `markOpen`, which schedules a rebuild 30 seconds later. `onServerTick`
 * checks every 16 ticks and rebuilds the seal once that time has passed and no player stands in
 * the area. The rebuild calls `set` again, which ends the open state. `open`, `revealWithWater`
 * and `reset` act only on the recorded seal in its own dimension.
 */
package de.welmevo.story.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class VaultSealData extends SavedData
{
    private static final String NAME = "welmevo_vault_seal";
    /**
     * 20 × 30 = 600 ticks, which is 30 seconds at 20 ticks per second.
     */
    private static final long OPEN_TIME_TICKS = 20L * 30L;

    private BlockPos center;
    private Direction facing = Direction.NORTH;
    private String dimension = "";
    private boolean open;
    /**
     * Game time, in the seal's dimension, at which the seal is rebuilt. 0 means no time is set
     * yet.
     */
    private long rebuildAt;

    public static VaultSealData get(ServerLevel level)
    {
        // The record always lives in overworld storage, so one instance serves every dimension.
        // The dimension is compared by name.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(new Factory<>(VaultSealData::new, VaultSealData::load, null), NAME);
    }

    public void set(ServerLevel level, BlockPos center, Direction facing, boolean open)
    {
        this.center = center.immutable();
        this.facing = facing.getAxis().isHorizontal() ? facing : Direction.NORTH;
        this.dimension = level.dimension().location().toString();
        this.open = open;
        // Only closing clears the rebuild time. Passing open=true keeps whatever time was already
        // set.
        if (!open)
        {
            rebuildAt = 0L;
        }
        setDirty();
    }

    public void markOpen(ServerLevel level, BlockPos center)
    {
        if (matches(level, center))
        {
            open = true;
            // Uses the game time of the seal's level, the same clock `onServerTick` later compares
            // against.
            rebuildAt = level.getGameTime() + OPEN_TIME_TICKS;
            setDirty();
        }
    }

    /**
     * Also returns false when `beginOpening` finds no idle center at the recorded position.
     */
    public boolean open(ServerLevel level)
    {
        if (center == null || open || !dimension.equals(level.dimension().location().toString()))
        {
            return false;
        }
        return VaultSealBlock.beginOpening(level, center);
    }

    /**
     * Purely visual: it puts splash and enchant particles over each of the 25 grid cells and
     * changes no state. It returns true only when a closed seal is recorded in this dimension.
     */
    public boolean revealWithWater(ServerLevel level)
    {
        if (center == null || open || !dimension.equals(level.dimension().location().toString()))
        {
            return false;
        }
        for (int z = -2; z <= 2; z++)
        {
            for (int x = -2; x <= 2; x++)
            {
                level.sendParticles(ParticleTypes.SPLASH, center.getX() + x + 0.5, center.getY() + 1.05, center.getZ() + z + 0.5, 3, 0.22, 0.03, 0.22, 0.015);
                level.sendParticles(ParticleTypes.ENCHANT, center.getX() + x + 0.5, center.getY() + 1.02, center.getZ() + z + 0.5, 2, 0.18, 0.02, 0.18, 0.01);
            }
        }
        level.playSound(null, center, SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.BLOCKS, 1.15F, 0.62F);
        return true;
    }

    public boolean matches(ServerLevel level, BlockPos pos)
    {
        return center != null && center.equals(pos) && dimension.equals(level.dimension().location().toString());
    }

    /**
     * Rebuilds the seal even while it is open and cancels any pending reopening timer.
     */
    public boolean reset(ServerLevel level)
    {
        if (center == null || !dimension.equals(level.dimension().location().toString()))
        {
            return false;
        }
        VaultSealBlock.build(level, center, facing);
        open = false;
        rebuildAt = 0L;
        setDirty();
        return true;
    }

    public static void onServerTick(ServerTickEvent.Post event)
    {
        // Runs only on every 16th server tick, e.g. ticks 0, 16 and 32, because the mask keeps the
        // low four bits.
        if ((event.getServer().getTickCount() & 15) != 0)
        {
            return;
        }
        VaultSealData data = get(event.getServer().overworld());
        if (!data.open || data.center == null)
        {
            return;
        }

        for (ServerLevel level : event.getServer().getAllLevels())
        {
            if (!data.dimension.equals(level.dimension().location().toString()))
            {
                continue;
            }
            // An open seal without a time, for example one set with open=true, gets a 40-tick
            // delay instead of rebuilding at once.
            if (data.rebuildAt <= 0L)
            {
                data.rebuildAt = level.getGameTime() + 40L;
                data.setDirty();
                return;
            }
            if (level.getGameTime() < data.rebuildAt)
            {
                return;
            }
            // Covers the 5×5 footprint from one block below to two above the center. Both corner
            // blocks are included, so the area is 5×4×5 blocks.
            AABB closingArea = AABB.encapsulatingFullBlocks(data.center.offset(-2, -1, -2), data.center.offset(2, 2, 2));
            // A player inside postpones the rebuild by 40 ticks at a time, until the area is
            // empty.
            if (!level.getEntitiesOfClass(Player.class, closingArea).isEmpty())
            {
                data.rebuildAt = level.getGameTime() + 40L;
                data.setDirty();
                return;
            }
            // `build` calls `set(..., false)`, so later ticks stop at the open check.
            VaultSealBlock.build(level, data.center, data.facing);
            level.playSound(null, data.center, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 1.3F, 0.48F);
            // Only the first level whose dimension matches is handled.
            return;
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries)
    {
        if (center != null)
        {
            // The "Set" flag lets `load` tell a recorded seal from an empty record.
            tag.putBoolean("Set", true);
            tag.putLong("Center", center.asLong());
            tag.putString("Facing", facing.getName());
            tag.putString("Dimension", dimension);
            tag.putBoolean("Open", open);
            tag.putLong("RebuildAt", rebuildAt);
        }
        return tag;
    }

    private static VaultSealData load(CompoundTag tag, HolderLookup.Provider registries)
    {
        VaultSealData data = new VaultSealData();
        if (tag.getBoolean("Set"))
        {
            data.center = BlockPos.of(tag.getLong("Center"));
            Direction parsed = Direction.byName(tag.getString("Facing"));
            // A missing or vertical facing is loaded as NORTH, as in `set`.
            data.facing = parsed == null || !parsed.getAxis().isHorizontal() ? Direction.NORTH : parsed;
            data.dimension = tag.getString("Dimension");
            data.open = tag.getBoolean("Open");
            data.rebuildAt = tag.getLong("RebuildAt");
        }
        return data;
    }
}
