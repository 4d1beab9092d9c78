/*
 * Runs Bluetooth operations one at a time for each constant, GAP and GATT, and each constant has
 * its own single-thread executor and lock. The schedule methods queue a task that runs under the
 * lock. The worker then waits until finishCurrent notifies it, or until the timeout passes, before
 * the next queued task can start. finishCurrent can run a completion task under that same lock
 * before it wakes the worker. After shutDown, init must be called to create a fresh executor.
 */
package com.brirevan.hardware.bluetooth.ble.operate;

import com.brirevan.hardware.bluetooth.util.Check;
import com.brirevan.log.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于蓝牙操作的线程
 */
public enum BleOperationExecutor {
    GAP, GATT;
    private final Object mLock = new Object();
    /**
     * Replaced by init only once shut down, and execute always uses the current instance.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public synchronized void init() {
        if (mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    public void execute(Runnable runnable) {
        Check.preNonNull(runnable);
        // Between shutDown and init the executor is shut down, so ExecutorService rejects new work
        // here.
        mExecutor.execute(runnable);
    }

    /**
     * The worker blocks after the task until finishCurrent notifies this constant's lock, so
     * queued operations run one at a time. The task runs while the lock is held, so a finishCurrent
     * from another thread can only notify once wait has released the lock.
     */
    public void schedule(final ITask task) {
        Check.preNonNull(task);
        execute(new Runnable() {
            @Override
            public void run() {
                synchronized (getLock()) {
                    task.run();
                    try {
                        getLock().wait();
                    } catch (InterruptedException e) {
                        LogUtil.e("BleOperationExecutor", e);
                    }
                }
            }
        });
    }

    /**
     * Same as the untimed form, but the worker stops waiting after overtime milliseconds, per
     * Object.wait, and the next task may start without any finishCurrent; overtime 0 means wait
     * with no limit.
     */
    public void schedule(final ITask task, final long overtime) {
        Check.preNonNull(task);
        execute(new Runnable() {
            @Override
            public void run() {
                synchronized (getLock()) {
                    task.run();
                    try {
                        getLock().wait(overtime);
                    } catch (InterruptedException e) {
                        LogUtil.e("BleOperationExecutor", e);
                    }
                }
            }
        });
    }

    public void finishCurrent(ITask task) {
        Check.preNonNull(task);
        synchronized (getLock()) {
            task.run();
            // Wakes the worker blocked in schedule; if no task is waiting at this moment, nothing
            // is woken.
            getLock().notifyAll();
        }
    }

    public void finishCurrent() {
        synchronized (getLock()) {
            getLock().notifyAll();
        }
    }

    public synchronized void shutDown() {
        if (!mExecutor.isShutdown()) {
            mExecutor.shutdown();
        }
    }

    public Object getLock() {
        return mLock;
    }

    public interface ITask {
        void run();
    }
}
