/*
 * Passes the document ids of a collection payload to the opener last set; until then the ids are
 * dropped.
 */
package de.welmevo.story.network;

import java.util.List;
import java.util.function.Consumer;

public final class DocumentCollectionBridge {
    private static Consumer<List<String>> opener = ignored -> {};

    public static void setOpener(Consumer<List<String>> newOpener) {
        opener = newOpener;
    }

    public static void open(DocumentCollectionPayload payload) {
        opener.accept(payload.documentIds());
    }

    private DocumentCollectionBridge() {}
}
