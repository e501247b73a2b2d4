/*
 * Builds the "(HelperMethods) safeCall:" warning text from a throwable's message, only when the
 * supplier is invoked.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.jvm.functions.Function0;

public final class WarningMessageSupplier implements Function0 {

    public final Throwable error;

    public WarningMessageSupplier(Throwable throwable) {
        this.error = throwable;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "(HelperMethods) safeCall: " + this.error.getMessage();
    }
}
