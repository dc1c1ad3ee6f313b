package de.welmevo.story.network;

import java.util.function.BiConsumer;

/** Client bridge; forwards fade mode and duration to the registered receiver. */
public final class ScreenFadeBridge {
    private static BiConsumer<Integer, Integer> receiver = (mode, ticks) -> {};

    public static void setReceiver(BiConsumer<Integer, Integer> value) {
        receiver = value;
    }

    public static void accept(ScreenFadePayload payload) {
        // Mode and duration (in ticks) are passed in that order as boxed Integers. Swapping them
        // would silently mix up the values.
        receiver.accept(payload.mode(), payload.durationTicks());
    }

    private ScreenFadeBridge() {}
}
