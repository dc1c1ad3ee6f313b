/*
 * Marks blocks that the quarry water search and the puzzle reset walk through.
 */
package de.welmevo.story.block;

public interface QuarryWaterNode {
}
