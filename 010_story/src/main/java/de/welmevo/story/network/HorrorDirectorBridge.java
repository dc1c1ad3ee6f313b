/*
 * Holds one replaceable static receiver for horror director payloads; accept hands each payload to
 * the receiver that setReceiver installed most recently, and the initial no-op receiver silently
 * discards anything that arrives first.
 */
package de.welmevo.story.network;

import java.util.function.Consumer;

public final class HorrorDirectorBridge {
    private static Consumer<HorrorDirectorPayload> receiver = payload -> {
    };

    public static void setReceiver(Consumer<HorrorDirectorPayload> value) {
        receiver = value;
    }

    public static void accept(HorrorDirectorPayload payload) {
        receiver.accept(payload);
    }

    private HorrorDirectorBridge() {
    }
}
