package de.welmevo.story.item;

import de.welmevo.story.client.StationMapScreenBridge;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The station map. Using it opens the map screen on the client; the server has nothing to do.
 */
public final class StationMapItem extends Item {
    public StationMapItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The bridge does nothing until the client setup has installed its opener, so this is
        // safe on a dedicated server too.
        if (level.isClientSide) {
            StationMapScreenBridge.open();
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
