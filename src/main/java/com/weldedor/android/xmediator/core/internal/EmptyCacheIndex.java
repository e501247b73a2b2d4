/*
 * Cache index state that carries a count fixed at construction.
 */
package com.weldedor.android.xmediator.core.internal;

public final class EmptyCacheIndex extends CacheIndexState {
    public final int count;

    public EmptyCacheIndex(int i) {
        this.count = i;
    }
}
