package de.welmevo.story.block;

import net.minecraft.world.entity.player.Player;

/**
 * A container whose slots can be restricted so that a single player may take
 * items from each of them only once.
 */
public interface ClaimableContainer {

    /** Whether {@code player} may currently take items from {@code slot}. */
    boolean mayClaim(Player player, int slot);

    /** Records that {@code player} has claimed {@code slot}. */
    void markClaimed(Player player, int slot);
}
