/*
 * Checks that distributed-lock counts in BaseThreadContext are kept per lock name and per thread.
 * It also checks that the tenant id, unlike the counts, reaches a thread started from the thread
 * that set it.
 */
package com.github.galverex.commons.lang.component;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class BaseThreadContextTest {

    @Test
    void countsLocksPerThreadAndPassesTenantToChildThreads() throws InterruptedException {
        BaseThreadContext.addDistributedLock("a");
        BaseThreadContext.addDistributedLock("a");
        BaseThreadContext.addDistributedLock("b");
        assertEquals(2, BaseThreadContext.getDistributedLockCount("a"));
        // Three reductions after two additions still read 0 below, so the count does not go
        // negative.
        BaseThreadContext.reduceDistributedLock("a");
        BaseThreadContext.reduceDistributedLock("a");
        BaseThreadContext.reduceDistributedLock("a");
        assertEquals(0, BaseThreadContext.getDistributedLockCount("a"));
        assertEquals(1, BaseThreadContext.getDistributedLockCount("b"));
        // A name that was never added reads as 0.
        assertEquals(0, BaseThreadContext.getDistributedLockCount("c"));

        BaseThreadContext.setTenantId("tenant-1");
        AtomicReference<String> childTenant = new AtomicReference<>();
        // Starts at -1 so that a child that never ran cannot pass the check for 0.
        AtomicInteger childCount = new AtomicInteger(-1);
        Thread child = new Thread(() -> {
            childTenant.set(BaseThreadContext.getTenantId());
            childCount.set(BaseThreadContext.getDistributedLockCount("b"));
        });
        child.start();
        // join makes the child's writes visible to this thread before the assertions.
        child.join();
        assertEquals("tenant-1", childTenant.get());
        // The child sees 0 for b although the parent holds one, so lock counts are not inherited.
        assertEquals(0, childCount.get());
    }
}
