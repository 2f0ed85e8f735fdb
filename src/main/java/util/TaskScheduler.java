/*
 * Hands report tasks to ThreadPools.WORKING_SCHEDULER, either after a delay in seconds or at once.
 */
package util;

import java.util.concurrent.TimeUnit;

import app.util.ThreadPools;

/**
 * Runs report tasks on the single working thread, in order.
 */
public final class TaskScheduler {

    /**
     * Runs task after delaySeconds. The name only labels the task for the caller.
     */
    public static void schedule(String name, Runnable task, long delaySeconds) {
        ThreadPools.WORKING_SCHEDULER.schedule(task, delaySeconds, TimeUnit.SECONDS);
    }

    public static void post(Runnable task) {
        ThreadPools.WORKING_SCHEDULER.execute(task);
    }
}
