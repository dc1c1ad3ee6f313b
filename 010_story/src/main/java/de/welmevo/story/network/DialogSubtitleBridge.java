/*
 * Splits a dialog subtitle payload into its translation key and duration in ticks and passes both
 * to the receiver last set; by default both are ignored.
 */
package de.welmevo.story.network;

import java.util.function.BiConsumer;

public final class DialogSubtitleBridge {
    private static BiConsumer<String, Integer> receiver = (ignoredKey, ignoredDuration) -> {};

    public static void setReceiver(BiConsumer<String, Integer> newReceiver) {
        receiver = newReceiver;
    }

    public static void accept(DialogSubtitlePayload payload) {
        receiver.accept(payload.translationKey(), payload.durationTicks());
    }

    private DialogSubtitleBridge() {}
}
