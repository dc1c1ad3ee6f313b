/*
 * Hands Dialog 0 start-menu payloads, unchanged, to the receiver last set; until then they are
 * dropped.
 */
package de.welmevo.story.network;

import java.util.function.Consumer;

public final class DialogZeroStartMenuBridge {
    private static Consumer<DialogZeroStartMenuPayload> receiver = payload -> {};

    public static void setReceiver(Consumer<DialogZeroStartMenuPayload> newReceiver) {
        receiver = newReceiver;
    }

    public static void accept(DialogZeroStartMenuPayload payload) {
        receiver.accept(payload);
    }

    private DialogZeroStartMenuBridge() {}
}
