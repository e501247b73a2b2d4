/*
 * Keeps a growing retry delay. increaseDelay multiplies the delay by config.base once per backoff
 * episode, capped at initialDelayMillis times base to the power limit, and records the time.
 * getDelay returns what is left of that delay and clears the active flag once it reaches zero, so
 * the next increase grows the delay again. reset restores the initial delay.
 */
package com.weldedor.android.xmediator.core.internal;

public final class BackoffTimer2 implements RetryBackoff {
    public final Clock clock;
    public final CappingConfig config;
    public long currentDelayMillis;
    public Long lastCheckMillis;
    public boolean backoffActive;

    public BackoffTimer2(CappingConfig config) {
        super();
        this.clock = new SystemClock2();
        this.config = config;
        this.currentDelayMillis = config.initialDelayMillis;
    }


    @Override
    public boolean reset() {
        boolean hadStateToClear = this.lastCheckMillis != null || this.currentDelayMillis != this.config.initialDelayMillis || this.backoffActive;
        this.currentDelayMillis = this.config.initialDelayMillis;
        this.lastCheckMillis = null;
        this.backoffActive = false;
        return hadStateToClear;
    }

    @Override
    public void increaseDelay() {
        // The first increase after a reset only marks backoff active and does not grow the delay.
        if (this.lastCheckMillis == null) {
            this.backoffActive = true;
        } else if (!this.backoffActive) {
            long delay = this.currentDelayMillis;
            int base = this.config.base;
            // Example: initial 1000, base 2, limit 3 gives 2000, 4000, 8000, and then stays at the
            // 8000 cap.
            this.currentDelayMillis = (long) Math.min(delay * base * 1.0, this.config.initialDelayMillis * Math.pow(base, this.config.limit));
            this.backoffActive = true;
        }

        this.lastCheckMillis = this.clock.now();
    }

    @Override
    public long getDelay() {
        Long lastCheck = this.lastCheckMillis;
        if (lastCheck != null) {
            long delay = Math.max(0L, lastCheck + this.currentDelayMillis - this.clock.now());
            if (delay == 0L) {
                this.backoffActive = false;
            }

            return delay;
        } else {
            // With no check recorded, the full current delay is returned and timing starts now.
            this.backoffActive = false;
            long delay = this.currentDelayMillis;
            this.lastCheckMillis = this.clock.now();
            return delay;
        }
    }
}
