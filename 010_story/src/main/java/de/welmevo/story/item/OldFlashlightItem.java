package de.welmevo.story.item;

import de.welmevo.story.flashlight.FlashlightManager;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Switches the holder's flashlight on or off. The on state lives in FlashlightManager, not on the
 * stack: FlashlightManager finds the flashlight by comparing with the default instance, so the
 * stack must stay free of components.
 */
public final class OldFlashlightItem extends Item {
    public OldFlashlightItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Toggled only on the server, which places and removes the light blocks.
        if (!level.isClientSide) {
            FlashlightManager.toggle(player);
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
