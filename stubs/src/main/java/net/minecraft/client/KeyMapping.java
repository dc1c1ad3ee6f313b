// Stand-in for Minecraft's KeyMapping (host, not rebuilt): a named key binding that counts its presses until the
// game consumes them.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    /** Whether this binding is on the key. */
    public boolean matches(int keyCode) {
        return this.keyCode == keyCode;
    }

    /** One press of the bound key (the keyboard handler's call). */
    public void click() {
        clickCount++;
    }

    /** Takes one pending press; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
