/*
 * Runs posted Runnables in batches on one shared background looper thread. post adds the task to a
 * static queue under lock and sends message 1 to a lazily created handler. That message is delayed
 * 100 ms when the caller passes isUIThread. Each message 1 drains the whole queue and cancels
 * other pending 1 messages, so several posts are handled by one drain. flushLock keeps drains from
 * overlapping, and an OutOfMemoryError while posting or draining is reported rather than thrown.
 */
package com.bytedance.sdk.component;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.bytedance.sdk.openadsdk.monitor.ExceptionMonitor;

import java.util.LinkedList;

public class QueuedWorkScheduler {

    private static final Object lock;
    private static final LinkedList<Runnable> queue;
    private static volatile Handler looperHandler = null;
    private static Object flushLock = new Object();

    static {
        lock = new Object();
        queue = new LinkedList<>();
    }

    public static void post(Runnable runnable, boolean isUIThread) {
        try {
            Handler handler = getHandler();
            synchronized (lock) {
                queue.add(runnable);
                if (isUIThread) {
                    // The 100 ms delay lets more posts collect in the same drain; a later
                    // undelayed message drains them sooner.
                    handler.sendEmptyMessageDelayed(1, 100L);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        } catch (OutOfMemoryError e) {
            ExceptionMonitor.report(e, "WOEg2wGlfcKES9leiV+zLFCgLpoOrGbJhUTD", "b9ocgAapbMO3RcVW", "SvsogAY=", 74);
        }
    }

    private static Handler getHandler() {
        // Double-checked creation on the volatile field, so only the first callers take the lock.
        if (looperHandler == null) {
            synchronized (lock) {
                if (looperHandler == null) {
                    HandlerThread thread = null;
                    // If the configured factory is absent or returns null, a default thread is
                    // created and started here.
                    if (ThreadConfig.handlerThreadFactory != null) {
                        thread = ThreadConfig.handlerThreadFactory.newHandlerThread("queued-work-looper", Process.THREAD_PRIORITY_FOREGROUND);
                    }
                    if (thread == null) {
                        thread = new HandlerThread("queued-work-looper", Process.THREAD_PRIORITY_FOREGROUND);
                        thread.start();
                    }
                    looperHandler = new QueuedWorkHandler(thread.getLooper());
                }
                return looperHandler;
            }
        } else {
            return looperHandler;
        }
    }

    private static void drainQueue() {
        LinkedList<Runnable> tmp;
        synchronized (flushLock) {
            synchronized (lock) {
                // Copy and clear under lock so the tasks run outside it; posts made during the run
                // land in the emptied queue and wait for the next message.
                tmp = (LinkedList<Runnable>) queue.clone();
                queue.clear();
                // Pending drain messages are dropped because this drain already covers everything
                // queued.
                getHandler().removeMessages(1);
            }
            if (tmp.size() > 0) {
                for (Runnable runnable : tmp) {
                    runnable.run();
                }
            }
        }
    }

    private static class QueuedWorkHandler extends Handler {
        QueuedWorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    drainQueue();
                } catch (OutOfMemoryError e) {
                    ExceptionMonitor.report(e, "WOEg2wGlfcKES9leiV+zLFCgLpoOrGbJhUTD", "b9ocgAapbMO3RcVWyCC1LU7rKaIMrmLvgUTTUYkD", "U+8jkQ+5RMKTWdZaiQ==", 150);
                }
            }
        }
    }
}
