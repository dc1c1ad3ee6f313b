// Stand-in for Minecraft's ItemFrame (host, not rebuilt): a frame hung on the face of a block, holding one item.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    private BlockPos pos = BlockPos.ZERO;
    private Direction direction = Direction.SOUTH;
    private ItemStack item = ItemStack.EMPTY;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    /** A frame in the block space pos, facing direction (its back on the block behind). */
    public ItemFrame(Level level, BlockPos pos, Direction direction) {
        this(EntityType.ITEM_FRAME, level);
        this.pos = pos.immutable();
        this.direction = direction;
        setPos(pos.getX() + 0.5D - direction.getStepX() * 0.46875D, pos.getY() + 0.5D - direction.getStepY() * 0.46875D,
            pos.getZ() + 0.5D - direction.getStepZ() * 0.46875D);
    }

    public BlockPos getPos() {
        return pos;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack, boolean update) {
        ItemStack copy = stack.copy();
        if (!copy.isEmpty()) {
            copy.setCount(1);
        }
        this.item = copy;
    }

    /** Whether the block it hangs on is still solid. */
    public boolean survives() {
        return level().getBlockState(pos.relative(direction.getOpposite())).isSolid();
    }
}
