package de.welmevo.story.network;

import java.util.function.Consumer;

/** Client-side open bridge; forwards the payload to the registered opener. */
public final class RestraintPuzzleBridge {
    /**
     * Opens nothing until an opener is registered; registering another opener replaces the
     * previous one.
     */
    private static Consumer<RestraintPuzzleOpenPayload> opener = payload -> {};

    public static void setOpener(Consumer<RestraintPuzzleOpenPayload> value) {
        opener = value;
    }

    public static void open(RestraintPuzzleOpenPayload payload) {
        opener.accept(payload);
    }

    private RestraintPuzzleBridge() {}
}
