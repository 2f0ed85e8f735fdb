/*
 * Records the name of the thread that runs each task to check which pool an entry point uses.
 * ExecutorHolder runs work on threads named BackgroundThread-..., and TaskScheduler's post and
 * schedule both run on WorkingThread.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import util.ExecutorHolder;
import util.TaskScheduler;

public class ThreadPoolsTest {

    @Test
    public void reportWorkRunsOnTheNamedPools() throws Exception {
        // Each poll waits up to 5 s, so a task that never runs fails the test instead of hanging
        // it.
        BlockingQueue<String> names = new ArrayBlockingQueue<>(3);
        Runnable record = () -> names.add(Thread.currentThread().getName());

        ExecutorHolder.getInstance().execute(record);
        assertTrue(names.poll(5, TimeUnit.SECONDS).startsWith("BackgroundThread-"));
        TaskScheduler.post(record);
        assertEquals("WorkingThread", names.poll(5, TimeUnit.SECONDS));
        long start = System.nanoTime();
        // A delay of 1 holds the task at least 900 ms yet within the 5-s poll, so the unit is
        // seconds, with 100 ms slack for timer precision.
        TaskScheduler.schedule("_rr_", record, 1);
        assertEquals("WorkingThread", names.poll(5, TimeUnit.SECONDS));
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(900));
    }
}
