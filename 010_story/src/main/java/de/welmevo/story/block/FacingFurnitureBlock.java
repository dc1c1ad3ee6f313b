package de.welmevo.story.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Furniture that turns to face the player who places it. The shape is given for a block facing
 * north (its back at the z 16 side) and is turned with FACING; parts reaching past the block edge,
 * such as x -8 to 24, are turned the same way.
 */
public class FacingFurnitureBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /**
     * The four turned copies of the shape, built once, so getShape only looks one up.
     */
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    public FacingFurnitureBlock(BlockBehaviour.Properties properties, VoxelShape shape) {
        super(properties);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            shapes.put(direction, turn(shape, direction));
        }
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.getValue(FACING));
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    /**
     * Mirroring is done as a rotation of the current facing.
     */
    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * Turns a north-facing shape clockwise, seen from above, until it faces the given direction.
     * For example, a north plate at z 14 to 16 becomes x 0 to 2 for east, z 0 to 2 for south and
     * x 14 to 16 for west.
     */
    private static VoxelShape turn(VoxelShape shape, Direction facing) {
        if (facing == Direction.NORTH) {
            return shape;
        }
        VoxelShape turned = Shapes.empty();
        for (AABB box : shape.toAabbs()) {
            VoxelShape part = switch (facing) {
                case EAST -> pixels(1.0D - box.maxZ, box.minY, box.minX, 1.0D - box.minZ, box.maxY, box.maxX);
                case SOUTH -> pixels(1.0D - box.maxX, box.minY, 1.0D - box.maxZ, 1.0D - box.minX, box.maxY, 1.0D - box.minZ);
                default -> pixels(box.minZ, box.minY, 1.0D - box.maxX, box.maxZ, box.maxY, 1.0D - box.minX);
            };
            turned = Shapes.or(turned, part);
        }
        return turned;
    }

    /**
     * Boxes come back in block units; Block.box takes pixels.
     */
    private static VoxelShape pixels(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Block.box(minX * 16.0D, minY * 16.0D, minZ * 16.0D, maxX * 16.0D, maxY * 16.0D, maxZ * 16.0D);
    }
}
