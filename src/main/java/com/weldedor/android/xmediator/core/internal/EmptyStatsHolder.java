package com.weldedor.android.xmediator.core.internal;

/**
 * Class with no members.
 */
public final class EmptyStatsHolder {
}
