/*
 * Handles a player interacting with an item frame that holds a story document, and cancels the
 * frame's own interaction in every such case. A plan fragment is, on the server, copied as one
 * item, the frame is emptied and discarded, and the copy goes to the player's inventory or is
 * dropped at them, with an action-bar message naming the fragment. Any other document opens the
 * reading screen on the client while the server marks it read for that player.
 */
package de.welmevo.story.item;

import de.welmevo.story.block.SanatoriumEscalation;
import de.welmevo.story.client.DocumentScreenBridge;
import de.welmevo.story.dialog.StoryProgress;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Routes all item-frame interactions with story documents. Regular documents
 * open at the frame; plan fragments placed in a frame are taken out and
 * returned to the interacting player.
 */
public final class StoryDocumentInteractions {
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof ItemFrame frame)
                || !(frame.getItem().getItem() instanceof StoryDocumentItem document)) {
            return;
        }

        if (document instanceof PlanFragmentItem fragment) {
            if (!event.getLevel().isClientSide()) {
                ItemStack returnedFragment = frame.getItem().copyWithCount(1);
                // Clearing the item before discard keeps StoryDocumentFrameProtection from
                // queueing a restore, since its leave handler ignores frames that hold no
                // document.
                frame.setItem(ItemStack.EMPTY, false);
                frame.discard();
                if (!event.getEntity().getInventory().add(returnedFragment)) {
                    event.getEntity().drop(returnedFragment, false);
                }
                event.getEntity().displayClientMessage(Component.translatable(
                        "message.welmevo_story.misplaced_plan_fragment_recovered",
                        fragment.fragment()), true);
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        if (event.getLevel().isClientSide()) {
            DocumentScreenBridge.open(document.documentId(), document.lineCount());
        } else {
            // hasRead is checked before markRead, so this is true only on the first read of
            // patient_file_0317; swapping the two calls would stop the escalation from ever
            // firing.
            boolean firstPatientRead = document.documentId().equals("patient_file_0317")
                    && !StoryProgress.hasRead(event.getEntity(), document.documentId());
            StoryProgress.markRead(event.getEntity(), document.documentId());
            if (firstPatientRead && event.getLevel() instanceof ServerLevel serverLevel) {
                SanatoriumEscalation.patientFile(serverLevel, frame.blockPosition());
            }
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    private StoryDocumentInteractions() {}
}
