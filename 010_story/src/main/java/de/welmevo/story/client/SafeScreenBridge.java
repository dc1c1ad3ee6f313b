package de.welmevo.story.client;

import java.util.Objects;
import java.util.function.Consumer;

/** Holds the opener for the safe dial screen; does nothing until one is set. */
public final class SafeScreenBridge {
    /**
     * A no-op default, so open() does nothing until an opener is registered.
     */
    private static Consumer<Boolean> opener = setMode -> {
    };

    public static void setOpener(Consumer<Boolean> newOpener) {
        // Null is rejected, so open() always has an opener to call.
        opener = Objects.requireNonNull(newOpener);
    }

    public static void open(boolean setMode) {
        opener.accept(setMode);
    }

    private SafeScreenBridge() {
    }
}
