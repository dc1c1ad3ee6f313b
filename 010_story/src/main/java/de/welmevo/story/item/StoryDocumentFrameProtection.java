/*
 * Keeps item frames that show story documents from being destroyed for good. A frame holding a
 * document that joins a server level is made invisible and invulnerable and tagged. If it later
 * leaves a server level because it was killed or discarded, onEntityLeave adds a restore request
 * to a shared static queue. On the next post-tick, onServerTick drains the queue and spawns a
 * fresh tagged frame with the same dimension, position and facing and one copy of the document. A
 * tagged frame that joins without an item is removed instead.
 */
package de.welmevo.story.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Marks story-document item frames as protected props and restores them on the
 * next server tick if they are killed or discarded while still holding a document.
 */
public final class StoryDocumentFrameProtection {
    public static final String PROTECTED_TAG = "welmevo_story_document_frame";

    /**
     * Filled by onEntityLeave and emptied by onServerTick; neither method synchronises on it.
     */
    private static final List<RestoreRequest> RESTORE_QUEUE = new ArrayList<>();

    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ItemFrame frame)) {
            return;
        }

        // A tagged frame that holds nothing is discarded, so a protected prop that lost its
        // document is not kept as an empty frame.
        if (frame.getTags().contains(PROTECTED_TAG) && frame.getItem().isEmpty()) {
            frame.discard();
            return;
        }

        if (!isStoryDocument(frame.getItem())) {
            return;
        }

        frame.setInvisible(true);
        frame.setInvulnerable(true);
        frame.addTag(PROTECTED_TAG);
    }

    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()
                || !(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof ItemFrame frame)
                || !isStoryDocument(frame.getItem())) {
            return;
        }

        Entity.RemovalReason reason = frame.getRemovalReason();
        // Only kills and discards are restored; a frame leaving for any other reason, such as its
        // chunk unloading, is not copied.
        if (reason != Entity.RemovalReason.KILLED && reason != Entity.RemovalReason.DISCARDED) {
            return;
        }

        RESTORE_QUEUE.add(new RestoreRequest(
                level.dimension(),
                frame.getPos(),
                frame.getDirection(),
                frame.getItem().copyWithCount(1)));
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (RESTORE_QUEUE.isEmpty()) {
            return;
        }

        // Snapshot then clear, so the list is not changed while it is being iterated.
        List<RestoreRequest> requests = List.copyOf(RESTORE_QUEUE);
        RESTORE_QUEUE.clear();

        for (RestoreRequest request : requests) {
            ServerLevel level = event.getServer().getLevel(request.dimension());
            // Requests whose level is gone or whose chunk is not loaded are dropped, not requeued.
            if (level == null || !level.hasChunkAt(request.pos())) {
                continue;
            }

            ItemFrame replacement = new ItemFrame(level, request.pos(), request.direction());
            replacement.setInvisible(true);
            replacement.setInvulnerable(true);
            replacement.addTag(PROTECTED_TAG);
            replacement.setItem(request.stack().copy(), false);
            // No frame is spawned if survives() fails, for example when the block it hangs on is
            // gone.
            if (replacement.survives()) {
                level.addFreshEntity(replacement);
            }
        }
    }

    private static boolean isStoryDocument(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof StoryDocumentItem;
    }

    private StoryDocumentFrameProtection() {}

    private record RestoreRequest(
            ResourceKey<Level> dimension,
            BlockPos pos,
            Direction direction,
            ItemStack stack) {}
}
