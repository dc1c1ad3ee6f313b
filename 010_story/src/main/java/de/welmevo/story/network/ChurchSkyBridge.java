/*
 * Passes the on/off flag of a church sky payload to the receiver last set; until then the flag is
 * dropped.
 */
package de.welmevo.story.network;

import java.util.function.Consumer;

public final class ChurchSkyBridge {
    private static Consumer<Boolean> receiver = active -> {};

    public static void setReceiver(Consumer<Boolean> newReceiver) { receiver = newReceiver; }

    public static void accept(ChurchSkyPayload payload) { receiver.accept(payload.active()); }

    private ChurchSkyBridge() {}
}
