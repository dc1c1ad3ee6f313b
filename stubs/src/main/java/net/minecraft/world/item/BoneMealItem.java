// Stand-in for Minecraft's BoneMealItem (host, not rebuilt): bone meal, and its use on a block that can grow.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Item.Properties properties) {
        super(properties);
    }

    /** Grows the block at the position by one use of the stack (used up on success); false when it cannot grow. */
    public static boolean growCrop(ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof BonemealableBlock block && block.isValidBonemealTarget(level, pos, state)) {
            if (level instanceof ServerLevel serverLevel && block.isBonemealSuccess(level, level.getRandom(), pos, state)) {
                block.performBonemeal(serverLevel, level.getRandom(), pos, state);
            }
            stack.shrink(1);
            return true;
        }
        return false;
    }
}
