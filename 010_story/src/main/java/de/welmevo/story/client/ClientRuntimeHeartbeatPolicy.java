/*
 * A heartbeat counts as live only if one was recorded (positive timestamp) and is at most 3000 ms
 * old.
 */
package de.welmevo.story.client;

public final class ClientRuntimeHeartbeatPolicy {
    public static final long TIMEOUT_MS = 3000L;

    public static boolean isActive(long now, long lastHeartbeat) {
        return lastHeartbeat > 0L && now - lastHeartbeat <= TIMEOUT_MS;
    }

    private ClientRuntimeHeartbeatPolicy() {
    }
}
