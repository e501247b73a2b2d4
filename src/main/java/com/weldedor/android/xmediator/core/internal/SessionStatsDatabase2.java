package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity;

import java.util.List;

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

    Object setInterstitialImpression(double ecpm, String sessionId, Continuation<? super Unit> $completion);

    Object setInterstitialClose(long duration, String sessionId, Continuation<? super Unit> $completion);

    Object setRewardedClose(long duration, String sessionId, Continuation<? super Unit> $completion);

    /** The sums of the sessions started from [from] to [to] (inclusive, as the purchases' range report). */
    Object sessionStatsForPeriod(long from, long to, Continuation<? super SessionStatsReportEntity> $completion);

    Object sessionStatsForSession(String sessionId, Continuation<? super SessionStatsReportEntity> $completion);

    Object lifetimeSessionStats(Continuation<? super SessionStatsReportEntity> $completion);

    /** The ids of the latest [limit] sessions but [excludeId], the latest first. */
    Object lastSessionIds(String excludeId, int limit, Continuation<? super List<String>> $completion);
}
