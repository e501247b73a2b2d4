/*
 * Lazy log message supplier; invoking it returns a native-exception notice followed by the
 * throwable's toString.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.jvm.functions.Function0;

public final class NativeExceptionMessage implements Function0 {
    public final Throwable exception;

    public NativeExceptionMessage(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public final Object invoke() {
        return "Native exception caught: " + this.exception;
    }
}
