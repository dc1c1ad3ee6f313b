// Stand-in for Minecraft's BlockState (host, not rebuilt): a block with one value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.isAirBlock();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        // Each call builds a new state object, even when the value is already set, whereas
        // Minecraft hands back the single shared instance for each combination of values.
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return block.getShape(this, level, pos, CollisionContext.empty());
    }

    /** Whether the block's shape covers the whole face on that side. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) {
        VoxelShape shape = getShape(level, pos);
        if (shape.isEmpty()) {
            return false;
        }
        // Only the shape's bounding box is tested, so a shape with gaps whose bounds reach the
        // face's edges counts as sturdy here, unlike Minecraft, which tests the shape's actual
        // face.
        net.minecraft.world.phys.AABB box = shape.bounds();
        boolean covers = switch (face.getAxis()) {
            case X -> box.minY <= 0 && box.maxY >= 1 && box.minZ <= 0 && box.maxZ >= 1;
            case Y -> box.minX <= 0 && box.maxX >= 1 && box.minZ <= 0 && box.maxZ >= 1;
            case Z -> box.minX <= 0 && box.maxX >= 1 && box.minY <= 0 && box.maxY >= 1;
        };
        double edge = switch (face) {
            case DOWN -> box.minY;
            case UP -> 1 - box.maxY;
            case NORTH -> box.minZ;
            case SOUTH -> 1 - box.maxZ;
            case WEST -> box.minX;
            case EAST -> 1 - box.maxX;
        };
        return covers && edge <= 0;
    }

    public BlockState updateShape(net.minecraft.core.Direction direction, BlockState neighborState, net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return block.updateShape(this, direction, neighborState, level, pos, neighborPos);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    public java.util.Optional<net.minecraft.server.level.ServerPlayer.RespawnPosAngle> getRespawnPosition(net.minecraft.world.entity.EntityType<?> type,
            LevelReader level, BlockPos pos, float orientation) {
        return block.getRespawnPosition(this, type, level, pos, orientation);
    }

    public boolean is(net.minecraft.tags.TagKey<Block> tag) {
        return tag.contains(block);
    }

    public boolean hasBlockEntity() {
        return block instanceof net.minecraft.world.level.block.EntityBlock;
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape(this, level, pos, CollisionContext.empty());
    }

    /** Whether the block is solid: it has collision and its shape fills most of the block or its full height. */
    public boolean isSolid() {
        if (!block.properties().hasCollision || isAir()) {
            return false;
        }
        VoxelShape shape = getCollisionShape(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        if (shape.isEmpty()) {
            return false;
        }
        net.minecraft.world.phys.AABB box = shape.bounds();
        double averageSide = ((box.maxX - box.minX) + (box.maxY - box.minY) + (box.maxZ - box.minZ)) / 3.0D;
        return averageSide >= 0.73D || box.maxY - box.minY >= 1.0D;
    }

    public boolean canBeReplaced() {
        return block.canBeReplaced(this);
    }

    public net.minecraft.world.level.material.FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public BlockState rotate(net.minecraft.world.level.block.Rotation rotation) {
        return block.rotate(this, rotation);
    }

    public BlockState mirror(net.minecraft.world.level.block.Mirror mirror) {
        return block.mirror(this, mirror);
    }

    public int getLightEmission() {
        return block.properties().lightEmission.applyAsInt(this);
    }

    public int getLightEmission(BlockGetter level, BlockPos pos) {
        return getLightEmission();
    }

    public net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.phys.BlockHitResult hitResult) {
        return block.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hitResult) {
        return block.useItemOn(stack, this, level, hitResult.getBlockPos(), player, hand, hitResult);
    }

    public void entityInside(net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
        block.entityInside(this, level, pos, entity);
    }

    public void tick(net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource random) {
        block.tick(this, level, pos, random);
    }

    public void onPlace(net.minecraft.world.level.Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        block.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(net.minecraft.world.level.Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        block.onRemove(this, level, pos, newState, movedByPiston);
    }

    public void handleNeighborChanged(net.minecraft.world.level.Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        block.neighborChanged(this, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by block identity and property values because setValue makes fresh objects;
        // Minecraft's BlockState keeps identity equality, since each combination exists once
        // there.
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        String shown = values.entrySet().stream().map(entry -> entry.getKey().getName() + "=" + entry.getValue()).collect(Collectors.joining(","));
        return "Block{" + block.builtInId() + "}" + (shown.isEmpty() ? "" : "[" + shown + "]");
    }
}
