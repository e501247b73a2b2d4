/*
 * One shared listener whose onResult ignores every ranked bid it receives.
 */
package com.weldedor.android.xmediator.core.internal;

public final class NoOpListener implements ResultListener2 {
    public static final NoOpListener instance = new NoOpListener();

    @Override
    public final void onResult(RankedBid result) {
    }
}
