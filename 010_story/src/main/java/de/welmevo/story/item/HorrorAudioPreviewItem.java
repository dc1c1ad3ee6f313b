/*
 * An item that, when used, plays a supplied sound to the using player only, in the ambient
 * category at volume 0.85 and pitch 1.0. The sound is played on the server, and the held stack is
 * returned unchanged.
 */
package de.welmevo.story.item;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Plays its sound only to the using player.
 */
public final class HorrorAudioPreviewItem extends Item {
    /**
     * Resolved on every use rather than at construction, so the sound event only has to exist by
     * the time the item is first used.
     */
    private final Supplier<SoundEvent> sound;

    public HorrorAudioPreviewItem(Supplier<SoundEvent> sound, Properties properties) {
        super(properties);
        this.sound = sound;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The client side skips this, so the sound comes from the single server call, which sends
        // it to this player alone.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.playNotifySound(sound.get(), SoundSource.AMBIENT, 0.85F, 1.0F);
        }
        // The stack is handed back untouched, so using the item never consumes it.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
