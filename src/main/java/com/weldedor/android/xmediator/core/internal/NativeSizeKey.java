/*
 * Ad format key for one native size. Two keys are equal when they hold the same Native.Size, and
 * the hash is that size's hash, so keys work consistently in maps.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.Native;

public final class NativeSizeKey extends AdFormat2 {
    public final Native.Size size;

    public NativeSizeKey(Native.Size size) {
        this.size = size;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof NativeSizeKey)) {
            return false;
        }

        NativeSizeKey k = (NativeSizeKey) other;
        return this.size == k.size;
    }

    @Override
    public final int hashCode() {
        // size must be non-null for hashCode to succeed.
        return this.size.hashCode();
    }
}
