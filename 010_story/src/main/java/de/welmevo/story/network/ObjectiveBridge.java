package de.welmevo.story.network;

import java.util.function.Consumer;

/** Client bridge; forwards the objective key to the registered receiver. */
public final class ObjectiveBridge {
    private static Consumer<String> receiver = key -> {};

    public static void setReceiver(Consumer<String> value) {
        receiver = value;
    }

    public static void accept(ObjectivePayload payload) {
        // Only the translation key is forwarded; the receiver never sees the payload object
        // itself.
        receiver.accept(payload.translationKey());
    }

    private ObjectiveBridge() {}
}
