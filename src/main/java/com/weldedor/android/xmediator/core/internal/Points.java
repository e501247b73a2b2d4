/*
 * Wraps a single long as an adapter state with value-based equality. Two Points are equal when
 * their values match, hashCode follows Long.hashCode, and toString prints, for example,
 * Points(value=5).
 */
package com.weldedor.android.xmediator.core.internal;

public final class Points extends BaseAdapterState {
    public final long value;

    public Points(long value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Points)) {
            return false;
        }
        return this.value == ((Points) obj).value;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.value);
    }

    @Override
    public final String toString() {
        return "Points(value=" + this.value + ')';
    }
}
