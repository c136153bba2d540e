/*
 * Holds up to 25 recent log events and drops the oldest one when full, so newer events still get
 * in.
 */
package app.logging;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import event.LogEvent;
import logging.Logger;

public class LogQueue {

    protected LinkedBlockingQueue<LogEvent> queue = new LinkedBlockingQueue<>(25);

    public Queue<LogEvent> getQueue() {
        return queue;
    }

    public void offerEvictingOldest(LogEvent event) {
        if (!queue.offer(event)) {
            Logger.log("QueueManager", "queue size over. remove oldest log");
            // Removing the head frees a slot for the second offer.
            queue.poll();
            queue.offer(event);
        }
    }
}
