package de.welmevo.story.item;

import de.welmevo.story.dialog.StoryDocumentCollection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The team's document archive. Using it asks the server for the archived documents, which answers
 * with a DocumentCollectionPayload that opens the collection screen on the client.
 */
public final class DocumentArchiveItem extends Item {
    public DocumentArchiveItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            StoryDocumentCollection.open(serverPlayer);
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
