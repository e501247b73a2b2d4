/*
 * Builds a log message only when invoke runs: a fixed safe-call prefix followed by the error's
 * full stack trace.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.ExceptionsKt;
import kotlin.jvm.functions.Function0;

public final class SafeCallErrorMessage3 implements Function0 {
    public final Throwable error;

    public SafeCallErrorMessage3(Throwable error) {
        this.error = error;
    }

    @Override
    public final Object invoke() {
        return "(HelperMethods) safeCall: " + ExceptionsKt.stackTraceToString(this.error);
    }
}
