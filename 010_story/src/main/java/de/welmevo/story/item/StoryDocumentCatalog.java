/*
 * Finds story documents in the item registry by document id and decides which of them may be
 * archived.
 */
package de.welmevo.story.item;

import de.welmevo.story.sidequest.SideQuestDocumentItem;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;

public final class StoryDocumentCatalog {
    /**
     * Linear scan over all registered items; returns the first StoryDocumentItem whose id equals
     * documentId, or empty if none matches.
     */
    public static Optional<StoryDocumentItem> find(String documentId) {
        return BuiltInRegistries.ITEM.stream()
                .filter(item -> item instanceof StoryDocumentItem document && document.documentId().equals(documentId))
                .map(item -> (StoryDocumentItem) item)
                .findFirst();
    }

    /**
     * An id with no matching document gives false.
     */
    public static boolean isArchivableId(String documentId) {
        return find(documentId).map(StoryDocumentCatalog::isArchivable).orElse(false);
    }

    /**
     * Plan fragments and side-quest documents are excluded.
     */
    public static boolean isArchivable(StoryDocumentItem document) {
        return !(document instanceof PlanFragmentItem)
                && !(document instanceof SideQuestDocumentItem);
    }

    private StoryDocumentCatalog() {}
}
