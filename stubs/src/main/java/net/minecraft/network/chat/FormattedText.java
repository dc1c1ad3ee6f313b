// Stand-in for Minecraft's FormattedText (host, not rebuilt): text that can be measured and wrapped.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
