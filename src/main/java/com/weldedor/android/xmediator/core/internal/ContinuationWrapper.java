/*
 * Wraps a coroutine continuation so that resuming it never throws. Each resume is skipped when the
 * continuation is no longer active. Any exception thrown while resuming is caught and logged at
 * warning and debug level under the default category instead of reaching the caller.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.SafeContinuation;
import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuation;

public final class ContinuationWrapper implements SafeContinuation {
    public final CancellableContinuation continuation;

    public ContinuationWrapper(CancellableContinuation cancellableContinuation) {
        this.continuation = cancellableContinuation;
    }

    @Override
    public void resume(Object obj) {
        // Inactive continuations are skipped, so a resume after completion or cancellation is
        // dropped without notice.
        if (this.continuation.isActive()) {
            CancellableContinuation cancellableContinuation = this.continuation;
            String str = Category.Companion.getDefault_07kVy60();
            try {
                cancellableContinuation.resumeWith(obj);
                Unit unit = Unit.INSTANCE;
            } catch (Throwable th) {
                XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
                xMediatorLogger.warning_brL6HTI(str, new SafeCallErrorMessage2(th));
                xMediatorLogger.debug_brL6HTI(str, new SafeCallErrorMessage(th));
                Unit unit2 = Unit.INSTANCE;
            }
        }
    }

    @Override
    public void resumeWithException(Throwable th) {
        th.getClass();
        if (this.continuation.isActive()) {
            CancellableContinuation cancellableContinuation = this.continuation;
            String str = Category.Companion.getDefault_07kVy60();
            try {
                // The throwable is wrapped as a failure result, so the suspended caller sees it
                // thrown at its suspension point.
                cancellableContinuation.resumeWith(ResultKt.createFailure(th));
                Unit unit = Unit.INSTANCE;
            } catch (Throwable th2) {
                XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
                xMediatorLogger.warning_brL6HTI(str, new SafeCallErrorMessage2(th2));
                xMediatorLogger.debug_brL6HTI(str, new SafeCallErrorMessage(th2));
                Unit unit2 = Unit.INSTANCE;
            }
        }
    }
}
