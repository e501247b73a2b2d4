/*
 * Holds one mutable reference to a ViewabilityFrameLayout, null until it is set.
 */
package com.weldedor.android.xmediator.core.internal;

public final class StoreHolder {

    public ViewabilityFrameLayout store;
}
