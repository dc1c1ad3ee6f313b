/*
 * Holds one replaceable static receiver for horror event payloads; accept forwards each payload to
 * the latest receiver, and the default receiver ignores it.
 */
package de.welmevo.story.network;

import java.util.function.Consumer;

public final class HorrorEventBridge {
    private static Consumer<HorrorEventPayload> receiver = payload -> {
    };

    public static void setReceiver(Consumer<HorrorEventPayload> value) {
        receiver = value;
    }

    public static void accept(HorrorEventPayload payload) {
        receiver.accept(payload);
    }

    private HorrorEventBridge() {
    }
}
