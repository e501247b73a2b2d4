/*
 * Value type holding two counters, consume attempts and empty attempts. Equality, hashing and
 * printing all depend on both counters.
 */
package com.weldedor.android.xmediator.core.internal;

public final class ShowDemandMetrics {
    public final long consumeAttempts;
    public final long emptyAttempts;

    public ShowDemandMetrics(long consumeAttempts, long emptyAttempts) {
        this.consumeAttempts = consumeAttempts;
        this.emptyAttempts = emptyAttempts;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The class is final, so this instanceof test works as an exact type check and keeps
        // equals symmetric.
        if (!(obj instanceof ShowDemandMetrics)) {
            return false;
        }
        ShowDemandMetrics showDemandMetrics = (ShowDemandMetrics) obj;
        return this.consumeAttempts == showDemandMetrics.consumeAttempts && this.emptyAttempts == showDemandMetrics.emptyAttempts;
    }

    @Override
    public final int hashCode() {
        // Multiplies the first field's hash by 31 and adds the second's. For example, (1, 2) gives
        // 1*31 + 2 = 33, while (2, 1) gives 63, so swapping the counters changes the hash.
        return Long.hashCode(this.emptyAttempts) + (Long.hashCode(this.consumeAttempts) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("ShowDemandMetrics(consumeAttempts=");
        builder.append(this.consumeAttempts);
        builder.append(", emptyAttempts=");
        // The helper receives emptyAttempts and the closing parenthesis, which finish the text
        // after the consumeAttempts part.
        return StringBuilderHelper.appendLongAndChar(builder, this.emptyAttempts, ')');
    }
}
