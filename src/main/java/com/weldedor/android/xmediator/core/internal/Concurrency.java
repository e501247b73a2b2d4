/*
 * Wraps a single parallelism count as a value object. Two instances are equal exactly when their
 * counts match, and the hash code follows the count. The text form reads, for example,
 * Concurrency(parallelism=4) for a count of 4.
 */
package com.weldedor.android.xmediator.core.internal;

public final class Concurrency {

    public final int parallelism;

    public Concurrency(int i) {
        this.parallelism = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Concurrency)) {
            return false;
        }
        return this.parallelism == ((Concurrency) obj).parallelism;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.parallelism);
    }

    @Override
    public final String toString() {
        return StringBuilderHelper.appendLongAndChar(new StringBuilder("Concurrency(parallelism="), this.parallelism, ')');
    }
}
