/*
 * Runs one callback on the main thread after a fixed delay, at most once per instance. After
 * cancel, the callback is skipped even though the posted runnable still fires.
 */
package com.weldedor.android.xmediator.core.internal;

import android.os.Handler;
import android.os.Looper;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import kotlin.jvm.functions.Function0;

public final class DelayedCallbackTimer {

    /**
     * Delay in milliseconds, passed as is to Handler.postDelayed.
     */
    public final long delayMillis;

    public Function0 pendingCallback;

    public final Handler handler;

    public boolean cancelled;

    public boolean scheduled;

    public DelayedCallbackTimer(long delay) {
        this.delayMillis = delay;

        Looper mainLooper = Looper.getMainLooper();
        this.handler = new Handler(mainLooper);
    }

    public final void schedule(Function0 callback) {
        // scheduled is never reset, so a second call is ignored even after the first callback has
        // run.
        if (this.scheduled) {
            return;
        }

        this.scheduled = true;
        this.pendingCallback = callback;

        this.handler.postDelayed(() -> runPendingCallback(this), this.delayMillis);
    }

    // Runs the pending callback once, unless the timer was cancelled.
    public static final void runPendingCallback(DelayedCallbackTimer delayedCallbackTimer) {
        if (!delayedCallbackTimer.cancelled) {
            Function0 callback = delayedCallbackTimer.pendingCallback;
            if (callback != null) {
                callback.invoke();
            }
            delayedCallbackTimer.pendingCallback = null;
            // Setting cancelled after the run stops any later run from invoking the callback a
            // second time.
            delayedCallbackTimer.cancelled = true;
        }
    }

    public final void cancel() {
        // Whether the callback reference is released depends on a toggle. Either way, the
        // cancelled flag alone is what stops it from running.
        if (XMediatorToggles.INSTANCE.getClearTimeControlCallbackOnCancel$com_weldedor_android_xmediator_core()) {
            pendingCallback = null;
        }

        cancelled = true;
    }
}
