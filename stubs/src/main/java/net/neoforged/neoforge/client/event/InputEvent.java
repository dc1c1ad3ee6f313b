// Stand-in for NeoForge's InputEvent (host, not rebuilt): the client posts each key press after handling it.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key;
        private final int scanCode;
        private final int action;
        private final int modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }
    }

    /**
     * Posted when the attack, use or pick key fires (for use once per hand) before the client acts on it; cancelling it
     * stops the client's own action.
     */
    public static class InteractionKeyMappingTriggered extends InputEvent implements net.neoforged.bus.api.ICancellableEvent {
        private final int button;
        private final net.minecraft.world.InteractionHand hand;

        /** button: 0 attack, 1 use, 2 pick block. */
        public InteractionKeyMappingTriggered(int button, net.minecraft.world.InteractionHand hand) {
            this.button = button;
            this.hand = hand;
        }

        public boolean isUseItem() {
            return button == 1;
        }

        public net.minecraft.world.InteractionHand getHand() {
            return hand;
        }
    }
}
