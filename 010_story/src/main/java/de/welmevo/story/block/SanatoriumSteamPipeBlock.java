/*
 * Pipe block whose six boolean state properties record whether the neighbour on each side is also
 * a steam pipe. Placement reads all six neighbours once, and updateShape afterwards rewrites only
 * the side whose neighbour changed, so the flags stay current. getShape packs the flags into a
 * 6-bit mask and looks the outline up in a table built once in the static block, so no shapes are
 * combined while the game runs. begin only schedules a block tick, and the tick plays the puff
 * without scheduling another, so each begin call gives one puff.
 */
package de.welmevo.story.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Steam pipe that joins up with the pipes beside it on all six sides. Escalations call begin to
 * let it vent a puff of steam after a delay.
 */
public final class SanatoriumSteamPipeBlock extends Block {
    /**
     * Each property shares its name with a Direction constant, and property() maps every Direction
     * to the matching one of these six.
     */
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty DOWN = BooleanProperty.create("down");
    /**
     * One shape per combination of connections, indexed by the bits of connectionMask: north 1,
     * east 2, south 4, west 8, up 16, down 32. Each is the 6-pixel core plus one arm per side.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[64];

    static {
        // The core spans pixels 5 to 11 on every axis, and each arm fills the gap from one core
        // face out to the block edge.
        VoxelShape core = Block.box(5.0D, 5.0D, 5.0D, 11.0D, 11.0D, 11.0D);
        // Arm order must match the mask bits in connectionMask: index 0 north (low z), 1 east
        // (high x), 2 south (high z), 3 west (low x), 4 up, 5 down.
        VoxelShape[] arms = {
                Block.box(5.0D, 5.0D, 0.0D, 11.0D, 11.0D, 5.0D),
                Block.box(11.0D, 5.0D, 5.0D, 16.0D, 11.0D, 11.0D),
                Block.box(5.0D, 5.0D, 11.0D, 11.0D, 11.0D, 16.0D),
                Block.box(0.0D, 5.0D, 5.0D, 5.0D, 11.0D, 11.0D),
                Block.box(5.0D, 11.0D, 5.0D, 11.0D, 16.0D, 11.0D),
                Block.box(5.0D, 0.0D, 5.0D, 11.0D, 5.0D, 11.0D)
        };
        for (int mask = 0; mask < SHAPES.length; mask++) {
            VoxelShape shape = core;
            for (int side = 0; side < arms.length; side++) {
                // Bit i of the mask adds arm i; for example mask 5 (north and south) joins arms 0
                // and 2 to the core, giving a straight north-south pipe.
                if ((mask & (1 << side)) != 0) shape = Shapes.or(shape, arms[side]);
            }
            SHAPES[mask] = shape;
        }
    }

    public SanatoriumSteamPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // All six sides start unconnected; getStateForPlacement sets them from the real neighbours
        // when a player places the pipe.
        registerDefaultState(stateDefinition.any()
                .setValue(NORTH, false).setValue(EAST, false).setValue(SOUTH, false)
                .setValue(WEST, false).setValue(UP, false).setValue(DOWN, false));
    }

    /**
     * The block is re-read because the position may no longer hold a pipe. The delay is clamped
     * to at least 1 tick.
     */
    public void begin(ServerLevel level, BlockPos pos, int delay) {
        if (!(level.getBlockState(pos).getBlock() instanceof SanatoriumSteamPipeBlock)) {
            return;
        }
        level.scheduleTick(pos, this, Math.max(1, delay));
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // One puff: rising steam, a burst of vapour and a hiss.
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5, 6, 0.2, 0.15, 0.2, 0.01);
        level.sendParticles(ParticleTypes.POOF, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 10, 0.3, 0.2, 0.3, 0.03);
        // The null player sends the hiss to every listener in range, and the pitch varies between
        // 0.6 and 0.8 so repeated puffs don't sound identical.
        level.playSound(null, pos, SoundEvents.REDSTONE_TORCH_BURNOUT, SoundSource.BLOCKS, 0.55F, 0.6F + random.nextFloat() * 0.2F);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState();
        // For each of the six directions, the neighbour of the position the pipe goes into is
        // read, and that side's flag is true only when the neighbour is a pipe.
        for (Direction direction : Direction.values()) {
            state = state.setValue(property(direction),
                    connects(context.getLevel().getBlockState(context.getClickedPos().relative(direction))));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the side facing the changed neighbour is recomputed; if that neighbour is a pipe it
        // gets its own call for the opposite side, so both ends agree.
        return state.setValue(property(direction), connects(neighborState));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // connectionMask always returns 0 to 63, so the lookup stays inside the 64-entry table.
        return SHAPES[connectionMask(state)];
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN);
    }

    private static boolean connects(BlockState neighbour) {
        // Only another steam pipe connects; any other block, air included, leaves that side
        // without an arm.
        return neighbour.getBlock() instanceof SanatoriumSteamPipeBlock;
    }

    private static BooleanProperty property(Direction direction) {
        // The switch covers every Direction constant, so it needs no default branch.
        return switch (direction) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case UP -> UP;
            case DOWN -> DOWN;
        };
    }

    /**
     * These bit values must stay in step with the arm order in the static block; for example north
     * and up give 1 | 16 = 17.
     */
    private static int connectionMask(BlockState state) {
        int mask = 0;
        if (state.getValue(NORTH)) mask |= 1;
        if (state.getValue(EAST)) mask |= 2;
        if (state.getValue(SOUTH)) mask |= 4;
        if (state.getValue(WEST)) mask |= 8;
        if (state.getValue(UP)) mask |= 16;
        if (state.getValue(DOWN)) mask |= 32;
        return mask;
    }
}
