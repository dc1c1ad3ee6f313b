package de.welmevo.story.item;

import de.welmevo.story.permission.StoryPermissions;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

/**
 * A block item that players carry as an item and only admins may place as its block. For everyone
 * else using it on a block does nothing, so block interactions that check for the item in hand
 * (such as the B17 locker) still get it.
 */
public final class AdminPlaceBlockItem extends BlockItem {
    public AdminPlaceBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Placement without a player (for example by a dispenser) is refused as well.
        if (context.getPlayer() == null || !StoryPermissions.isAdmin(context.getPlayer())) {
            return InteractionResult.FAIL;
        }
        return super.useOn(context);
    }
}
