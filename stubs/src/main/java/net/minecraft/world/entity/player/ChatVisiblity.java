// Stand-in for Minecraft's ChatVisiblity (host, not rebuilt; the spelling is the game's): which chat a player sees,
// with the id options.txt stores.
package net.minecraft.world.entity.player;

public enum ChatVisiblity {
    FULL(0),
    SYSTEM(1),
    HIDDEN(2);

    private final int id;

    ChatVisiblity(int id) {
        this.id = id;
    }

    /** The value with the given id; an unknown id gives FULL. */
    public static ChatVisiblity byId(int id) {
        for (ChatVisiblity value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return FULL;
    }
}
