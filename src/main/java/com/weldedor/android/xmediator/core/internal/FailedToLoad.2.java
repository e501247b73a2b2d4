/*
 * Marker state for a failed load: it null-checks the AdResult without keeping it and prints as
 * "FailedToLoad".
 */
package com.weldedor.android.xmediator.core.internal;

public final class FailedToLoad extends Helpers {
    public FailedToLoad(AdResult adResult) {
        adResult.getClass();
    }

    @Override
    public final String toString() {
        return "FailedToLoad";
    }
}
