/*
 * Routes document-open requests through a replaceable `Opener` that does nothing by default;
 * `setOpener` rejects null, so `open` always has a callback to call.
 */
package de.welmevo.story.client;

import java.util.Objects;

public final class DocumentScreenBridge {
    @FunctionalInterface
    public interface Opener {
        void open(String documentId, int lineCount);
    }

    private static Opener opener = (documentId, lineCount) -> {
    };

    public static void setOpener(Opener newOpener) {
        opener = Objects.requireNonNull(newOpener);
    }

    public static void open(String documentId, int lineCount) {
        opener.open(documentId, lineCount);
    }

    private DocumentScreenBridge() {
    }
}
