/*
 * Value object pairing two longs, refresh and delay. Equality, hashing and the text form all use
 * both fields.
 */
package com.weldedor.android.xmediator.core.internal;

public final class Milliseconds extends BaseRecord {
    public final long refresh;
    public final long delay;

    public Milliseconds(long refresh, long delay) {
        this.refresh = refresh;
        this.delay = delay;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Milliseconds)) {
            return false;
        } else {
            Milliseconds otherMilliseconds = (Milliseconds) other;
            if (refresh != otherMilliseconds.refresh) {
                return false;
            } else {
                return delay == otherMilliseconds.delay;
            }
        }
    }

    @Override
    public final int hashCode() {
        // The hash is hash(refresh) * 31 + hash(delay). For example, refresh 1 and delay 2 give 31
        // + 2 = 33, while the swapped pair gives 62 + 1 = 63.
        int result = Long.hashCode(refresh) * 31;
        return result + Long.hashCode(delay);
    }

    @Override
    public final String toString() {
        return StringBuilderHelper.appendLongAndChar(new StringBuilder().append("Milliseconds(refresh=").append(refresh).append(", delay="), delay, ')');
    }
}
