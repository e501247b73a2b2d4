/*
 * Starts or stops the AnrTracker's periodic check as a flow of ForegroundState values arrives:
 * ordinal 0 schedules tracker.checkTask on the tracker's executor every 500 ms, and ordinal 1
 * cancels the scheduled future and clears it.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class AnrForegroundCollector implements FlowCollector {
    public final AnrTracker tracker;

    public AnrForegroundCollector(AnrTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final Object emit(Object state, Continuation continuation) {
        switch (((ForegroundState) state).ordinal()) {
            case 1:
                // Stop the periodic check
                Future checkSchedule = this.tracker.checkSchedule;
                if (checkSchedule != null) {
                    // cancel(true) may interrupt a check that is running at that moment.
                    checkSchedule.cancel(true);
                }

                // Clearing the field lets a later ordinal-0 state schedule a fresh check.
                this.tracker.checkSchedule = null;
                break;
            case 0:
                // Start the periodic check if it is not running yet
                if (this.tracker.checkSchedule == null) {
                    AnrTracker anrTracker = this.tracker;
                    // An initial delay of 0 runs the first check at once, and the fixed delay
                    // leaves 500 ms between the end of one run and the start of the next.
                    anrTracker.checkSchedule = anrTracker.executor.scheduleWithFixedDelay(anrTracker.checkTask, 0L, 500L, TimeUnit.MILLISECONDS);
                }
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return Unit.INSTANCE;
    }
}
