/*
 * Hands cemetery apparition payloads to a receiver installed at runtime; until setReceiver is
 * called, each payload is silently dropped.
 */
package de.welmevo.story.network;

import java.util.function.Consumer;

public final class CemeteryApparitionBridge {
    private static Consumer<CemeteryApparitionPayload> receiver = ignored -> {};

    public static void setReceiver(Consumer<CemeteryApparitionPayload> newReceiver) {
        receiver = newReceiver;
    }

    public static void accept(CemeteryApparitionPayload payload) {
        receiver.accept(payload);
    }

    private CemeteryApparitionBridge() {}
}
