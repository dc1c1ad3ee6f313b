package de.welmevo.story.dialog;

/** Small pure countdown that starts once all party members are ready. */
final class PartyStartCountdown {
    /**
     * Deadline value meaning no countdown is running.
     */
    static final long WAITING = Long.MAX_VALUE;

    record Transition(long deadline, boolean started, boolean cancelled, boolean launch) {}

    /**
     * Cancelled is true only when a running countdown is dropped. Launch is true on every call at
     * or after the deadline, and the duration is at least one tick.
     */
    static Transition advance(long deadline, boolean allReady, long currentTick, int durationTicks) {
        if (!allReady) {
            return new Transition(WAITING, false, deadline != WAITING, false);
        }
        if (deadline == WAITING) {
            return new Transition(
                    currentTick + Math.max(1, durationTicks), true, false, false);
        }
        return new Transition(deadline, false, false, currentTick >= deadline);
    }

    /** Encodes the waiting state as a negative player count (at least -1). */
    static int waitingSignal(int presentPlayers) {
        return -Math.max(1, presentPlayers);
    }

    private PartyStartCountdown() {}
}
