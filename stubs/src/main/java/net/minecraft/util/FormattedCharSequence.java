// Stand-in for Minecraft's FormattedCharSequence (host, not rebuilt): one line of text ready to draw, in visual order
// (the stand-in carries no style).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** The characters of the line, in order. */
    String text();

    static FormattedCharSequence plain(String text) {
        return () -> text;
    }
}
