package de.welmevo.story.network;

import java.util.function.Consumer;

/** Client bridge; forwards the lock state to the registered receiver. */
public final class PerspectiveLockBridge {
    /**
     * Ignores lock changes until a receiver is registered; a later registration replaces the
     * earlier one.
     */
    private static Consumer<Boolean> receiver = locked -> {};

    public static void setReceiver(Consumer<Boolean> value) {
        receiver = value;
    }

    public static void accept(PerspectiveLockPayload payload) {
        receiver.accept(payload.locked());
    }

    private PerspectiveLockBridge() {}
}
