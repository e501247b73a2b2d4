/*
 * Lazy log message supplier that names the throwable's class and message and says the host was
 * left unchanged; a null message prints as null.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.jvm.functions.Function0;

public final class UnexpectedHostError implements Function0 {
    public final Throwable cause;

    public UnexpectedHostError(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final Object invoke() {
        StringBuilder sb = new StringBuilder("Unexpected error ");
        sb.append(this.cause.getClass());
        sb.append(": ");
        sb.append(this.cause.getMessage());
        sb.append(". Host not changed.");
        return sb.toString();
    }
}
