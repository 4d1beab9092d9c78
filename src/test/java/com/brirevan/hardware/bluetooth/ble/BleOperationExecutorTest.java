/*
 * Checks the shared GATT queue of BleOperationExecutor on plain threads. An operation scheduled
 * without an overtime holds the queue until finishCurrent. One scheduled with an overtime in
 * milliseconds is also freed when that time passes. A shut-down queue rejects work until init is
 * called. All tests use the one static instance, so whatever one test leaves behind is seen by the
 * next.
 */
package com.brirevan.hardware.bluetooth.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brirevan.hardware.bluetooth.ble.operate.BleOperationExecutor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/** The BLE operation queue: one operation at a time, released by finishCurrent or its overtime. */
public class BleOperationExecutorTest {

    private static final BleOperationExecutor GATT = BleOperationExecutor.GATT;

    @Test
    public void nextOperationWaitsForFinishCurrentWhichRunsItsTaskFirst() throws Exception {
        // Synchronized because entries are added from threads other than the test thread that
        // reads the list.
        List<String> order = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch secondRan = new CountDownLatch(1);
        GATT.schedule(() -> order.add("write 1"));
        // The overtime form releases the queue by itself after 50 ms.
        GATT.schedule(() -> {
            order.add("write 2");
            secondRan.countDown();
        }, 50);

        // Nothing has freed the first operation, so the second has still not run after 300 ms.
        assertFalse(secondRan.await(300, TimeUnit.MILLISECONDS));
        // The given runnable runs before the next operation starts, which puts ack 1 between the
        // two writes.
        GATT.finishCurrent(() -> order.add("ack 1"));
        assertTrue(secondRan.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("write 1", "ack 1", "write 2"), order);
    }

    @Test
    public void finishCurrentThatComesBeforeTheWorkerWaitsStillReleasesTheQueue() throws Exception {
        CountDownLatch secondRan = new CountDownLatch(1);
        GATT.schedule(() -> {
            // The operation's callback answers on another thread while the task is still running.
            new Thread(() -> GATT.finishCurrent()).start();
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(200));
        });
        GATT.schedule(secondRan::countDown, 1);
        assertTrue(secondRan.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void overtimeReleasesTheQueueWithoutFinishCurrent() throws Exception {
        CountDownLatch secondRan = new CountDownLatch(1);
        long start = System.nanoTime();
        // An empty task with a 300 ms overtime and no finishCurrent, so the next operation can
        // start only once that time has passed.
        GATT.schedule(() -> { }, 300);
        GATT.schedule(secondRan::countDown, 1);
        assertTrue(secondRan.await(5, TimeUnit.SECONDS));
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) >= 300);
    }

    @Test
    public void shutDownRejectsOperationsUntilInitAgain() throws Exception {
        GATT.shutDown();
        try {
            GATT.schedule(() -> { }, 1);
            fail("a shut-down executor took an operation");
        } catch (RejectedExecutionException expected) {
            // the queue is closed
        }
        // init reopens the queue; later tests depend on it taking operations again.
        GATT.init();
        CountDownLatch ran = new CountDownLatch(1);
        GATT.schedule(ran::countDown, 1);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
