/*
 * Computes retry waits that grow on each failure up to a cap. The first getDelay call stamps the
 * clock and returns the full delay. Later calls return only the part of the delay still left since
 * that stamp. increaseDelay multiplies the delay by the configured base and restamps the clock.
 * reset restores the initial delay and clears the stamp.
 */
package com.weldedor.android.xmediator.core.internal;

public final class BackoffTimer implements RetryBackoff {
    public final CappingConfig config;
    public final Clock clock;
    /**
     * Current backoff step. It starts at the configured initial delay and is changed only by
     * increaseDelay and reset.
     */
    public long delayMillis;
    /**
     * Clock time when the current wait started. Null means no wait is running, which is the state
     * after construction or reset.
     */
    public Long lastUpdateTimeMillis;

    public BackoffTimer(CappingConfig config) {
        this.clock = new SystemClock2();
        this.config = config;
        this.delayMillis = config.initialDelayMillis;
    }

    @Override
    public final long getDelay() {
        Long lastUpdateTimeMillis = this.lastUpdateTimeMillis;
        long value = this.delayMillis;
        Clock clock = this.clock;

        long delay;
        if (lastUpdateTimeMillis != null) {
            // This returns the remaining part of the wait, clamped at zero. For example, with a
            // stamp at 10000, a delay of 2000 and now at 11500, the result is 500.
            delay = Math.max(0L, lastUpdateTimeMillis.longValue() + value - clock.now());
        } else {
            this.lastUpdateTimeMillis = clock.now();
            delay = value;
        }

        return delay;
    }

    @Override
    public final void increaseDelay() {
        if (this.lastUpdateTimeMillis != null) {
            // The delay grows only once a wait has been stamped, so the first call after a reset
            // just starts the clock. With an initial delay of 1000, base 2 and limit 3, the delay
            // goes 2000, 4000, 8000 and then stays at 8000.
            this.delayMillis = (long)Math.min(
               this.delayMillis * this.config.base * 1.0,
               Math.pow(this.config.base, this.config.limit) * this.config.initialDelayMillis
            );
        }

        this.lastUpdateTimeMillis = this.clock.now();
    }

    @Override
    public final boolean reset() {
        boolean changed;
        // This reports false only when the timer is already in its initial state, so callers can
        // tell whether the reset did anything.
        if (this.lastUpdateTimeMillis == null && this.delayMillis == this.config.initialDelayMillis) {
            changed = false;
        } else {
            changed = true;
        }

        this.delayMillis = this.config.initialDelayMillis;
        this.lastUpdateTimeMillis = null;
        return changed;
    }
}
