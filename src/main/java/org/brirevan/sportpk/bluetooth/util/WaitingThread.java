/*
 * Runs an action once after a fixed delay on its own thread. It logs one message just before the
 * action runs. If the thread is interrupted while sleeping, it logs a different message and skips
 * the action.
 */
package org.brirevan.sportpk.bluetooth.util;

import com.brirevan.log.LogUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class WaitingThread extends Thread {

    static ThreadGroup group = new ThreadGroup("WaitingThreadGroup");
    static AtomicInteger threadIndex = new AtomicInteger(0);

    private final long mWaitingTime;
    private final String mActionMessage;
    private final String mInterruptedMessage;
    private final Action mAction;

    public WaitingThread(long waitingTime, String actionMessage,
                         String interruptedMessage, Action action) {
        // Every instance joins one shared group and takes a unique name from the atomic counter,
        // for example waitingThread-0 and then waitingThread-1.
        super(group, "waitingThread-" + threadIndex.getAndIncrement());
        mWaitingTime = waitingTime;
        mActionMessage = actionMessage;
        mInterruptedMessage = interruptedMessage;
        mAction = action;
    }

    @Override
    public void run() {
        super.run();
        try {
            Thread.sleep(mWaitingTime);
            LogUtil.i(Tag.Empty, mActionMessage);
            mAction.apply();
        } catch (InterruptedException e) {
            LogUtil.i(Tag.Empty, mInterruptedMessage);
        }
    }

    public interface Action {

        void apply();
    }
}
