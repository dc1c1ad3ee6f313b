package de.welmevo.story.network;

import java.util.function.Consumer;

/** Client bridge; forwards the active state to the registered receiver. */
public final class RoadHorrorBridge {
    private static Consumer<Boolean> receiver = value -> {};

    public static void setReceiver(Consumer<Boolean> value) {
        receiver = value;
    }

    public static void accept(RoadHorrorPayload payload) {
        // Only the active flag reaches the receiver, which does nothing until one is set.
        receiver.accept(payload.active());
    }

    private RoadHorrorBridge() {}
}
