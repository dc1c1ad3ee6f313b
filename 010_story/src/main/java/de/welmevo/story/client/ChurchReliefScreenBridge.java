/*
 * Forwards block positions to a replaceable callback, always passing `pos.immutable()`; until
 * `setOpener` is called, `open` does nothing.
 */
package de.welmevo.story.client;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;

public final class ChurchReliefScreenBridge {
    private static Consumer<BlockPos> opener = ignored -> {};

    public static void setOpener(Consumer<BlockPos> value) {
        opener = value;
    }

    public static void open(BlockPos pos) {
        opener.accept(pos.immutable());
    }

    private ChurchReliefScreenBridge() {}
}
