/*
 * Runs submitted work one task at a time on a HandlerThread that is created only when needed and
 * shut down after it sits idle. postToThread creates the thread and its Handler under mLock when
 * none exists, then queues a WHAT_RUN message. After each task the worker restarts a delayed
 * WHAT_QUIT. quitIfIdle tears the thread down only when no WHAT_RUN is waiting, so the next post
 * starts a fresh thread. callAsync delivers the result back to the caller's thread, while
 * callWithTimeout blocks the caller until the result arrives or the time runs out.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A convenient way to run work in the background which provides fast thread startup and
 * tear down by using a message queue.  If no additional work is queued, then the handler
 * thread automatically quits after a prescribed idle timeout.
 */
public class BackgroundWorker {
    /**
     * Guards thread and mHandler, which are created, used and cleared together by posting,
     * rescheduling and quitting.
     */
    private final Object mLock = new Object();
    private final String threadName;
    private final int priority;
    /**
     * Milliseconds passed to sendMessageDelayed as the idle delay before a WHAT_QUIT message is
     * handled.
     */
    private final int idleTimeout;
    /**
     * Null while no worker thread is running; quitIfIdle sets it back to null.
     */
    private HandlerThread thread;
    private Handler mHandler;

    private int postCount;

    private static final int WHAT_QUIT = 0;
    private static final int WHAT_RUN = 1;

    public BackgroundWorker(String threadName, int priority, int idleTimeout) {
        this.threadName = threadName;
        this.priority = priority;
        this.idleTimeout = idleTimeout;

        postCount = 0;
    }

    /**
     * Posts a task to the background.
     */
    private void postToThread(Runnable task) {
        synchronized (mLock) {
            // A null thread means none has started yet or the last one quit, so a new thread and a
            // Handler on its Looper are made before posting.
            if (thread == null) {
                thread = new HandlerThread(threadName, priority);
                thread.start();
                mHandler = new Handler(thread.getLooper(), messageCallback);
                postCount++;
            }
            // Dropping any pending quit keeps the thread from being torn down between this post
            // and the task running.
            mHandler.removeMessages(WHAT_QUIT);
            mHandler.sendMessage(mHandler.obtainMessage(WHAT_RUN, task));
        }
    }

    /**
     * Handles both message kinds on the worker thread and reports every message as handled,
     * including unknown codes.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_QUIT:
                    quitIfIdle();
                    return true;

                case WHAT_RUN:
                    runAndScheduleQuit((Runnable) msg.obj);
                    return true;
            }
            return true;
        }
    };

    public <T> void callAsync(final Callable<T> callable, final ValueCallback<T> callback) {
        // The no-argument Handler binds to the calling thread's Looper, so callAsync must be
        // called from a thread that has one, and the callback runs on that thread.
        final Handler callbackHandler = new Handler();
        postToThread(new Runnable() {
            @Override
            public void run() {
                T lastResult = null;
                // Any exception from the callable is swallowed, so the callback then receives
                // null.
                try {
                    lastResult = callable.call();
                } catch (Exception e) {
                    // Ignored.
                }
                final T finalResult = lastResult;
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onValue(finalResult);
                    }
                });
            }
        });
    }

    /**
     * Returns the callable's result, or null if it threw. It waits at most millis and throws
     * InterruptedException with the message "timeout" when no result arrives in time.
     */
    public <T> T callWithTimeout(final Callable<T> callable, int millis) throws InterruptedException {
        final ReentrantLock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        final AtomicReference<T> holder = new AtomicReference<T>();
        // Stays true until the worker has stored the result.
        final AtomicBoolean done = new AtomicBoolean(true);
        postToThread(new Runnable() {
            @Override
            public void run() {
                try {
                    holder.set(callable.call());
                } catch (Exception e) {
                    // Ignored.
                }
                // Setting the flag and signalling under the same lock the caller waits on ensures
                // a finished result cannot slip past the caller's check.
                lock.lock();
                try {
                    done.set(false);
                    condition.signal();
                } finally {
                    lock.unlock();
                }
            }
        });
        lock.lock();
        try {
            // The task may already have finished before the caller took the lock, in which case
            // there is nothing to wait for.
            if (!done.get()) {
                return holder.get();
            }
            // For example, 500 ms becomes 500,000,000 ns. awaitNanos returns what is left, so
            // wakeups keep waiting with the reduced budget; an interrupt is passed to the caller.
            long remainingNanos = TimeUnit.MILLISECONDS.toNanos(millis);
            do {
                try {
                    remainingNanos = condition.awaitNanos(remainingNanos);
                } catch (InterruptedException e) {
                    throw e;
                }
                if (!done.get()) {
                    return holder.get();
                }
            } while (remainingNanos > 0);
            // Reached when the whole budget is used up and the flag never flipped.
            throw new InterruptedException("timeout");
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs on the worker thread outside mLock, so a long task does not block posters. Afterwards
     * the quit timer restarts: with idleTimeout 5000, quitting is checked 5000 ms after the last
     * task finishes unless more work arrives.
     */
    private void runAndScheduleQuit(Runnable task) {
        task.run();
        synchronized (mLock) {
            mHandler.removeMessages(WHAT_QUIT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_QUIT), idleTimeout);
        }
    }

    private void quitIfIdle() {
        synchronized (mLock) {
            // A task still queued keeps the thread alive; its own completion schedules the next
            // quit check.
            if (mHandler.hasMessages(WHAT_RUN)) {
                return;
            }
            // After this, the next postToThread sees null and starts a new thread.
            thread.quit();
            thread = null;
            mHandler = null;
        }
    }
    
    /**
     * Receives callAsync's result on the thread that called callAsync.
     */
    public interface ValueCallback<T> {
        public void onValue(T value);
    }
}
