/*
 * Passes the on/off flag of a church horror payload to the receiver last set; until then the flag
 * is dropped.
 */
package de.welmevo.story.network;

import java.util.function.Consumer;

public final class ChurchHorrorBridge {
    private static Consumer<Boolean> receiver = value -> {};

    public static void setReceiver(Consumer<Boolean> newReceiver) { receiver = newReceiver; }

    public static void accept(ChurchHorrorPayload payload) { receiver.accept(payload.active()); }

    private ChurchHorrorBridge() {}
}
