// Stand-in for NeoForge's ViewportEvent (host, not rebuilt): the renderer asks the mods for the fog colour.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * This stub carries only the colour; NeoForge's ViewportEvent also gives the renderer, camera and
 * partial tick.
 */
public abstract class ViewportEvent extends Event {
    public static class ComputeFogColor extends ViewportEvent {
        private float red;
        private float green;
        private float blue;

        public ComputeFogColor(float red, float green, float blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() {
            return red;
        }

        public void setRed(float red) {
            this.red = red;
        }

        public float getGreen() {
            return green;
        }

        public void setGreen(float green) {
            this.green = green;
        }

        public float getBlue() {
            return blue;
        }

        public void setBlue(float blue) {
            this.blue = blue;
        }
    }
}
