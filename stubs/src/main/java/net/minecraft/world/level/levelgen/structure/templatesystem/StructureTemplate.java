// Stand-in for Minecraft's StructureTemplate (host, not rebuilt): a saved block layout (the structure .nbt format: size,
// palette, blocks); placing it sets its blocks, mirrored and turned, inside the settings' box. An empty template places
// nothing.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.NumericTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    private final List<BlockInfo> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    /**
     * Unlike Minecraft's template, this stub reads a single "palette" and the block states only: a
     * "palettes" list, each block's "nbt" and the "entities" list are not read.
     */
    public void load(net.minecraft.core.HolderGetter<net.minecraft.world.level.block.Block> blockLookup, CompoundTag tag) {
        blocks.clear();
        ListTag sizeTag = tag.getList("size", 3);
        size = sizeTag.size() == 3 ? new Vec3i(intAt(sizeTag, 0), intAt(sizeTag, 1), intAt(sizeTag, 2)) : new Vec3i(0, 0, 0);
        ListTag palette = tag.getList("palette", 10);
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) {
            states.add(NbtUtils.readBlockState(blockLookup, palette.getCompound(i)));
        }
        ListTag blockTags = tag.getList("blocks", 10);
        for (int i = 0; i < blockTags.size(); i++) {
            CompoundTag block = blockTags.getCompound(i);
            ListTag pos = block.getList("pos", 3);
            blocks.add(new BlockInfo(new BlockPos(intAt(pos, 0), intAt(pos, 1), intAt(pos, 2)), states.get(block.getInt("state"))));
        }
    }

    private static int intAt(ListTag list, int index) {
        return ((NumericTag) list.get(index)).getAsInt();
    }

    /** The box the template covers when placed at the position with the settings. */
    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos position) {
        BlockPos far = transform(settings, new BlockPos(Math.max(0, size.getX() - 1), Math.max(0, size.getY() - 1), Math.max(0, size.getZ() - 1)));
        return BoundingBox.fromCorners(position.offset(transform(settings, BlockPos.ZERO)), position.offset(far));
    }

    /** Sets every block of the template that falls inside the settings' box (all of them without a box). */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos position, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        // Unlike Minecraft's template, placing here only calls setBlock: no processors, block
        // entities, entities, waterlogging or shape updates run, and the random is not used.
        if (blocks.isEmpty()) {
            return false;
        }
        BoundingBox box = settings.getBoundingBox();
        for (BlockInfo info : blocks) {
            BlockPos target = position.offset(transform(settings, info.pos()));
            if (box == null || box.isInside(target)) {
                level.setBlock(target, info.state().mirror(settings.getMirror()).rotate(settings.getRotation()), flags);
            }
        }
        return true;
    }

    /** Mirrors, then turns an offset about the settings' pivot. */
    public static BlockPos transform(StructurePlaceSettings settings, BlockPos pos) {
        int x = pos.getX();
        int z = pos.getZ();
        if (settings.getMirror() == Mirror.LEFT_RIGHT) {
            z = -z;
        } else if (settings.getMirror() == Mirror.FRONT_BACK) {
            x = -x;
        }
        int px = settings.getRotationPivot().getX();
        int pz = settings.getRotationPivot().getZ();
        int dx = x - px;
        int dz = z - pz;
        Rotation rotation = settings.getRotation();
        return switch (rotation) {
            case NONE -> new BlockPos(x, pos.getY(), z);
            case CLOCKWISE_90 -> new BlockPos(px - dz, pos.getY(), pz + dx);
            case CLOCKWISE_180 -> new BlockPos(px - dx, pos.getY(), pz - dz);
            case COUNTERCLOCKWISE_90 -> new BlockPos(px + dz, pos.getY(), pz - dx);
        };
    }

    private record BlockInfo(BlockPos pos, BlockState state) {
    }

}
