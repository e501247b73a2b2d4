/*
 * Value type wrapping one float, compared with Float.compare, so NaN equals NaN and 0.0f differs
 * from -0.0f, consistent with Float.hashCode.
 */
package com.weldedor.android.xmediator.core.internal;

public final class RatioThreshold extends BaseAdapterState {
    public final float value;

    public RatioThreshold(float value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RatioThreshold)) {
            return false;
        }
        RatioThreshold ho = (RatioThreshold) other;
        return Float.compare(this.value, ho.value) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.value);
    }

    @Override
    public final String toString() {
        // The name printed is Percentage, for example Percentage(value=0.5).
        return "Percentage(value=" + this.value + ")";
    }
}
