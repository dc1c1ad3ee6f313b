package de.welmevo.story.item;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Item form of a horror audio trigger block. Used on a block it places the trigger; used in the
 * air it previews the trigger's whisper to the using player only.
 */
public final class HorrorAudioTriggerItem extends BlockItem {
    /**
     * Held as a supplier and resolved only on use, so the sound can still be unregistered when the
     * item is built.
     */
    private final Supplier<SoundEvent> sound;

    public HorrorAudioTriggerItem(Block block, Supplier<SoundEvent> sound, Properties properties) {
        super(block, properties);
        this.sound = sound;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Same preview as HorrorAudioPreviewItem: playNotifySound reaches that player alone.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.playNotifySound(sound.get(), SoundSource.AMBIENT, 0.85F, 1.0F);
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
