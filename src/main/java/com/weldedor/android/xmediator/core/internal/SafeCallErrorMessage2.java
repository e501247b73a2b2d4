/*
 * Builds a log message for a failed safe call by prefixing the held Throwable's message; a null
 * message appears as the text null.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.jvm.functions.Function0;

public final class SafeCallErrorMessage2 implements Function0<String> {
    public final Throwable error;

    public SafeCallErrorMessage2(Throwable error) {
        this.error = error;
    }

    @Override
    public final String invoke() {
        return "(HelperMethods) safeCall: " + this.error.getMessage();
    }
}
