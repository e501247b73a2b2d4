package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Session stats DAO: suspending calls in their compiled form, the continuation last.
 */
public interface SessionStatsDatabase2 {
    Object insertSession(SessionStatsEntity entity, Continuation<? super Unit> $completion);

    void updateSessionTime(String sessionId, long activeDuration, long totalDuration);

    Object setBannerImpression(double ecpm, String sessionId, Continuation<? super Unit> $completion);

    Object setRewardedImpression(double ecpm, String sessionId, Continuation<? super Unit> $completion);

    Object setAppOpenImpression(double ecpm, String sessionId, Continuation<? super Unit> $completion);

    Object setNativeImpression(double ecpm, String sessionId, Continuation<? super Unit> $completion);

    Object setAppOpenClose(long duration, String sessionId, Continuation<? super Unit> $completion);
}
