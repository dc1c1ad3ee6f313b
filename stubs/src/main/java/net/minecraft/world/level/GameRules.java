// Stand-in for Minecraft's GameRules (host, not rebuilt): the server's game rules by name; only the rules the parts
// use (doDaylightCycle: whether the day time moves on).
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one BooleanValue per listed key, each starting at that key's default.
 */
public class GameRules {
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>("doDaylightCycle", true);
    private static final java.util.List<Key<BooleanValue>> KEYS = java.util.List.of(RULE_DAYLIGHT);
    private final Map<Key<BooleanValue>, BooleanValue> rules = new LinkedHashMap<>();

    public GameRules() {
        KEYS.forEach(key -> rules.put(key, new BooleanValue(key.defaultValue)));
    }

    public BooleanValue getRule(Key<BooleanValue> key) {
        return rules.get(key);
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return rules.get(key).get();
    }

    public static java.util.List<Key<BooleanValue>> keys() {
        return KEYS;
    }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static final class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        /**
         * The server argument is ignored here: unlike Minecraft, no change callback runs.
         */
        public void set(boolean value, net.minecraft.server.MinecraftServer server) {
            this.value = value;
        }

        @Override
        public String toString() {
            return Boolean.toString(value);
        }
    }
}
