package de.welmevo.story.block;

/** Marker for blocks that carry quarry power. */
public interface QuarryPowerNode {
}
