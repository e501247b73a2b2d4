/*
 * Exposes one shared instance of a member-less BaseState subclass.
 */
package com.weldedor.android.xmediator.core.internal;

public final class AlternateRetryStrategy extends BaseState {
    public static final AlternateRetryStrategy instance = new AlternateRetryStrategy();
}
