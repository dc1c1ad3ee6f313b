/*
 * An item that stores a fragment number fixed at construction and returns it from fragment(),
 * adding no behaviour of its own.
 */
package de.welmevo.story.item;

import net.minecraft.world.item.Item;

public final class ChurchReliefFragmentItem extends Item {
    private final int fragment;

    public ChurchReliefFragmentItem(int fragment, Properties properties) {
        super(properties);
        this.fragment = fragment;
    }

    public int fragment() {
        return fragment;
    }
}
