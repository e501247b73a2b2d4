/*
 * Exposes one shared BackoffPolicy implementation that declares no members of its own.
 */
package com.weldedor.android.xmediator.core.internal;

public final class DisabledBackoff implements BackoffPolicy {
    public static final DisabledBackoff instance = new DisabledBackoff();
}
