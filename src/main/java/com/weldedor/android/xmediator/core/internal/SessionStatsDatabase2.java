package com.weldedor.android.xmediator.core.internal;

/**
 * Declares no members and is used as a type only.
 */
public interface SessionStatsDatabase2 {
}
