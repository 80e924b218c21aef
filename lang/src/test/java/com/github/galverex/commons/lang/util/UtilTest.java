/*
 * Checks two helpers: filtering nulls out of arrays into arrays and lists, and waiting on a thread
 * pool's work, first leaving the pool usable and then ending it.
 */
package com.github.galverex.commons.lang.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void dropsNullsFromArrays() {
        Integer[] array = CollectionUtil.toNotNullArray(new Integer[] {null, 1, null, 2}, Integer.class);
        // Both nulls are removed and the remaining elements keep their order.
        assertArrayEquals(new Integer[] {1, 2}, array);
        assertEquals(Arrays.asList("a", "b"), CollectionUtil.toNotNullList(new String[] {"a", null, "b"}, String.class));
    }

    @Test
    void waitsForQueuedTasks() {
        // One worker and an unbounded queue mean the five 50 ms tasks run one after another, about
        // 250 ms in all, so the wait must cover queued tasks, not just the running one.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        AtomicInteger done = new AtomicInteger();
        Runnable task = () -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the task still counts itself as done.
                Thread.currentThread().interrupt();
            }
            done.incrementAndGet();
        };
        for (int i = 0; i < 5; i++) {
            pool.execute(task);
        }
        ThreadUtil.waitTasksCompleted(pool);
        assertEquals(5, done.get());
        // Waiting for completion must not shut the pool down, so it still accepts the two later
        // tasks.
        assertFalse(pool.isShutdown());

        pool.execute(task);
        pool.execute(task);
        ThreadUtil.waitThreadPoolEnd(pool);
        assertTrue(pool.isTerminated());
        assertEquals(7, done.get());
    }
}
