/*
 * Builds and takes apart a 5×5 floor seal around a center block. `build` places seal blocks and
 * four relief fields turned to a facing, then records the center as closed in `VaultSealData`.
 * `beginOpening` finds the center block (SEGMENT 12) near an anchor, sets OPENING to 1 and
 * schedules a tick. Each tick after that advances OPENING: phase 1 clears the inner ring, phase 2
 * the outer ring, and phase 3 removes the center, marks the data open and fires the whisper event.
 * OPENING is the only progress state, so the steps run in this fixed order 20 ticks apart.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.ChurchWhisperEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class VaultSealBlock extends Block
{
    /**
     * Reuses the horizontal-facing property, so only the four horizontal directions are valid
     * values.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Row-major index of a block in the 5×5 grid, from 0 at corner (-2,-2) to 24 at (2,2). Value
     * 12 marks the center block that drives the opening.
     */
    public static final IntegerProperty SEGMENT = IntegerProperty.create("segment", 0, 24);
    /**
     * Opening phase: 0 is idle, and 1 to 3 are the ticked steps handled by `tick`.
     */
    public static final IntegerProperty OPENING = IntegerProperty.create("opening", 0, 3);

    public VaultSealBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SEGMENT, 12)
                .setValue(OPENING, 0));
    }

    public static void build(ServerLevel level, BlockPos center, Direction facing)
    {
        // A vertical facing falls back to NORTH. `across` is the clockwise neighbour, so x runs
        // sideways and z runs along the facing.
        Direction forward = facing.getAxis().isHorizontal() ? facing : Direction.NORTH;
        Direction across = forward.getClockWise();
        for (int z = -2; z <= 2; z++)
        {
            for (int x = -2; x <= 2; x++)
            {
                BlockPos pos = center.relative(across, x).relative(forward, z);
                BlockState state;
                // The four diagonal neighbours of the center get relief fields 1 to 4 in this
                // order: (-1,1), (1,1), (1,-1), (-1,-1). Segments 6, 8, 16 and 18 are therefore
                // never placed.
                if (x == -1 && z == 1)
                {
                    state = floorField(1, forward);
                }
                else if (x == 1 && z == 1)
                {
                    state = floorField(2, forward);
                }
                else if (x == 1 && z == -1)
                {
                    state = floorField(3, forward);
                }
                else if (x == -1 && z == -1)
                {
                    state = floorField(4, forward);
                }
                else
                {
                    // The segment is computed from the grid offset, e.g. x=1, z=-2 gives 0*5+3 =
                    // 3, and the center x=0, z=0 gives 12.
                    state = StoryContent.VAULT_SEAL.get().defaultBlockState()
                            .setValue(FACING, forward)
                            .setValue(SEGMENT, (z + 2) * 5 + (x + 2));
                }
                level.setBlock(pos, state, Block.UPDATE_ALL);
            }
        }
        // Records this center and facing as closed. That clears any pending rebuild time in the
        // saved data.
        VaultSealData.get(level).set(level, center, forward, false);
    }

    /**
     * Any field number other than 1 to 3 yields field 4.
     */
    private static BlockState floorField(int field, Direction facing)
    {
        var block = switch (field)
        {
            case 1 -> StoryContent.VAULT_RELIEF_FIELD_1.get();
            case 2 -> StoryContent.VAULT_RELIEF_FIELD_2.get();
            case 3 -> StoryContent.VAULT_RELIEF_FIELD_3.get();
            default -> StoryContent.VAULT_RELIEF_FIELD_4.get();
        };
        return block.defaultBlockState().setValue(ChurchReliefPanelBlock.FACING, facing);
    }

    /**
     * Returns true only when it starts an idle seal. It returns false on the client, when no
     * center lies in the box, or when the first center found is already opening.
     */
    public static boolean beginOpening(Level level, BlockPos anchor)
    {
        if (!(level instanceof ServerLevel serverLevel))
        {
            return false;
        }

        // Searches a 7×3×7 box (±3 horizontally, ±1 vertically) and acts on the first center
        // segment it meets.
        for (BlockPos cursor : BlockPos.betweenClosed(anchor.offset(-3, -1, -3), anchor.offset(3, 1, 3)))
        {
            BlockState state = serverLevel.getBlockState(cursor);
            if (state.getBlock() instanceof VaultSealBlock && state.getValue(SEGMENT) == 12)
            {
                // An opening already in progress is not restarted.
                if (state.getValue(OPENING) != 0)
                {
                    return false;
                }

                serverLevel.setBlock(cursor, state.setValue(OPENING, 1), Block.UPDATE_ALL);
                // The first step runs 20 ticks later. The whole opening takes about 60 ticks.
                serverLevel.scheduleTick(cursor, state.getBlock(), 20);
                serverLevel.playSound(null, cursor, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 1.2F, 0.55F);
                serverLevel.sendParticles(ParticleTypes.ENCHANT, cursor.getX() + 0.5, cursor.getY() + 1.05, cursor.getZ() + 0.5, 55, 1.8, 0.05, 1.8, 0.03);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random)
    {
        // Only the center block with a non-zero phase reacts. Ticks on other segments do nothing.
        if (state.getValue(SEGMENT) != 12 || state.getValue(OPENING) == 0)
        {
            return;
        }

        int phase = state.getValue(OPENING);
        if (phase == 1)
        {
            // Phase 1 clears ring 1 (the 8 blocks around the center, including the relief fields).
            // It then moves to phase 2 and reschedules.
            retractRing(level, pos, 1);
            level.setBlock(pos, state.setValue(OPENING, 2), Block.UPDATE_ALL);
            level.scheduleTick(pos, this, 20);
        }
        else if (phase == 2)
        {
            // Phase 2 clears ring 2, the 16 outer blocks.
            retractRing(level, pos, 2);
            level.setBlock(pos, state.setValue(OPENING, 3), Block.UPDATE_ALL);
            level.scheduleTick(pos, this, 20);
        }
        else
        {
            level.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1.4F, 0.48F);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, 28, 0.45, 0.16, 0.45, 0.08);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            // The center's own position is passed here. `markOpen` ignores it unless it equals the
            // recorded center in the same dimension.
            VaultSealData.get(level).markOpen(level, pos);
            ChurchWhisperEvents.onSealOpen(level.getServer());
        }
    }

    /**
     * Clears every seal part whose Chebyshev distance from the center equals `ring`. Ring 1 covers
     * 8 positions and ring 2 covers 16, and other blocks at those positions are left alone.
     * Offsets use world axes, which works because the square is symmetric.
     */
    private static void retractRing(ServerLevel level, BlockPos center, int ring)
    {
        BlockState debris = StoryContent.VAULT_SEAL.get().defaultBlockState();
        for (int z = -ring; z <= ring; z++)
        {
            for (int x = -ring; x <= ring; x++)
            {
                if (Math.max(Math.abs(x), Math.abs(z)) != ring)
                {
                    continue;
                }
                BlockPos pos = center.offset(x, 0, z);
                if (isSealPart(level.getBlockState(pos)))
                {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, debris), pos.getX() + 0.5, pos.getY() + 0.85, pos.getZ() + 0.5, 8, 0.32, 0.08, 0.32, 0.045);
                }
            }
        }
        // Ring 2 plays at a lower pitch (0.42) than ring 1 (0.52).
        level.playSound(null, center, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 1.25F, ring == 1 ? 0.52F : 0.42F);
    }

    /**
     * Counts seal blocks and floor relief panels as removable parts.
     */
    private static boolean isSealPart(BlockState state)
    {
        return state.getBlock() instanceof VaultSealBlock || state.getBlock() instanceof FloorChurchReliefPanelBlock;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        // All three properties must be registered here, or the `setValue` calls in the constructor
        // and in `build` would fail.
        builder.add(FACING, SEGMENT, OPENING);
    }
}
