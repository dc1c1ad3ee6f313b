package de.welmevo.story.dialog;

/**
 * Pure reset semantics for stored player progression.
 * <p>
 * Reset generations separate stale and compatible player data.
 */
final class StoryResetPolicy {
    /**
     * @return {@code true} when no data from the player can be trusted and every
     * story-owned tag must be removed.
     */
    static boolean isStale(long playerGeneration, long resetGeneration) {
        // A player behind the team's generation predates the last reset.
        return playerGeneration < resetGeneration;
    }

    /**
     * @return {@code true} only when the player's generation matches the team's
     * reset generation.
     */
    static boolean mayImportLegacyTags(long playerGeneration,
                                       long resetGeneration) {
        // Only an exact match qualifies. A player ahead of the team, possible after a snapshot
        // lowers the generation, is neither stale nor importable.
        return playerGeneration == resetGeneration;
    }

    private StoryResetPolicy() {
    }
}
