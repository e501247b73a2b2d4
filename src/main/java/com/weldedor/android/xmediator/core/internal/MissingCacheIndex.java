/*
 * CacheIndexState variant that records only the int index it was built with.
 */
package com.weldedor.android.xmediator.core.internal;

public final class MissingCacheIndex extends CacheIndexState {

    public final int index;

    public MissingCacheIndex(int index) {
        this.index = index;
    }
}
