/*
 * Log message supplier: invoke builds "Failed to load mediation names mappings: " followed by the
 * error's toString.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.jvm.functions.Function0;

public final class MappingsLoadError implements Function0 {
    public final Throwable error;

    public MappingsLoadError(Throwable th) {
        this.error = th;
    }

    @Override
    public final Object invoke() {
        return "Failed to load mediation names mappings: " + this.error;
    }
}
