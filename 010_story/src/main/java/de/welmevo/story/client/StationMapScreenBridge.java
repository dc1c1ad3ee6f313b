package de.welmevo.story.client;

import java.util.Objects;

/** Holds the opener for the station map screen; does nothing until one is set. */
public final class StationMapScreenBridge {
    /**
     * A no-op default, so open() does nothing until an opener is registered.
     */
    private static Runnable opener = () -> {
    };

    public static void setOpener(Runnable newOpener) {
        opener = Objects.requireNonNull(newOpener);
    }

    public static void open() {
        opener.run();
    }

    private StationMapScreenBridge() {
    }
}
