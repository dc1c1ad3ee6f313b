/*
 * Static hand-off point: accept forwards a payload's flag to whichever receiver was set last, and
 * until a receiver is set the flag is discarded.
 */
package de.welmevo.blacklobby;

import java.util.function.Consumer;

public final class AtmosphereBridge {
    private static Consumer<Boolean> receiver = ignored -> {
    };

    private AtmosphereBridge() {
    }

    public static void setReceiver(Consumer<Boolean> value) {
        receiver = value;
    }

    public static void accept(AtmospherePayload payload) {
        receiver.accept(payload.active());
    }
}
