// Stand-in for Minecraft's Component (host, not rebuilt): chat text, literal or by translation key.
package net.minecraft.network.chat;

public interface Component extends com.mojang.brigadier.Message, FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The text as shown: literal text, or (no language files here) the translation key with its arguments. */
    String getString();

    MutableComponent copy();

    /** The text as one line ready to draw. */
    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        return net.minecraft.util.FormattedCharSequence.plain(getString());
    }
}
