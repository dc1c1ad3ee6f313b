package de.welmevo.story.sidequest;

import de.welmevo.story.item.StoryDocumentItem;

/**
 * A side-quest clue document. It reads like any story document, but StoryDocumentCatalog never
 * counts it as archivable, so its physical copy stays in the inventory.
 */
public final class SideQuestDocumentItem extends StoryDocumentItem {
    public SideQuestDocumentItem(String documentId, int lineCount, Properties properties) {
        super(documentId, lineCount, properties);
    }
}
