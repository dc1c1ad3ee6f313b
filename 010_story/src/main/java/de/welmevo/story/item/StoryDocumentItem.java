package de.welmevo.story.item;

import de.welmevo.story.client.DocumentScreenBridge;
import de.welmevo.story.dialog.StoryProgress;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A readable story document. The id names the document's translation keys
 * (item.welmevo_story.&lt;id&gt; and tooltip.welmevo_story.&lt;id&gt;.line.1..lineCount).
 */
public class StoryDocumentItem extends Item {
    private final String documentId;
    private final int lineCount;

    public StoryDocumentItem(String documentId, int lineCount, Properties properties) {
        super(properties);
        this.documentId = documentId;
        this.lineCount = lineCount;
    }

    public String documentId() {
        return documentId;
    }

    public int lineCount() {
        return lineCount;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Taken before markRead: archiving empties the held copy of an archivable document, and
        // the emptied stack is what goes back.
        ItemStack stack = player.getItemInHand(hand);
        // The client opens the reader by itself with no server packet; the server records the
        // read for the same click, as the fixed document holder does.
        if (level.isClientSide) {
            DocumentScreenBridge.open(documentId, lineCount);
        } else {
            StoryProgress.markRead(player, documentId);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
