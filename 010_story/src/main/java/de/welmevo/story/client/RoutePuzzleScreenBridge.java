/*
 * Holds a replaceable callback that opens the route puzzle for an anchor; until setOpener supplies
 * one open does nothing, and open always passes an immutable position.
 */
package de.welmevo.story.client;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;

public final class RoutePuzzleScreenBridge {
    private static Consumer<BlockPos> opener = anchor -> {
    };

    public static void setOpener(Consumer<BlockPos> newOpener) {
        opener = Objects.requireNonNull(newOpener);
    }

    public static void open(BlockPos anchor) {
        opener.accept(anchor.immutable());
    }

    private RoutePuzzleScreenBridge() {
    }
}
