// Stand-in for Mojang's LogQueues (library not served here): named queues of formatted log lines that console writers drain.
package com.mojang.logging;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public final class LogQueues {
    private static final Map<String, Queue<String>> QUEUES = new ConcurrentHashMap<>();

    private LogQueues() {
    }

    /** The oldest line waiting in the named queue, or null when it is empty. */
    public static String getNextLogEvent(String queue) {
        Queue<String> events = QUEUES.get(queue);
        return events == null ? null : events.poll();
    }
}
