/*
 * Lazy log message: invoke builds the text from the stored throwable's string form, and only when
 * it is actually called.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;

public final class ErrorTrackingMessage implements Function0 {

    @NotNull
    public final Throwable error;

    public ErrorTrackingMessage(@NotNull Throwable error) {
        this.error = error;
    }

    @Override
    @NotNull
    public final Object invoke() {
        return "Error tracking event: " + this.error;
    }
}
