/*
 * Exposes one shared instance of a member-less BaseState subclass.
 */
package com.weldedor.android.xmediator.core.internal;

public final class DefaultRetryStrategy extends BaseState {
    public static final DefaultRetryStrategy instance = new DefaultRetryStrategy();
}
