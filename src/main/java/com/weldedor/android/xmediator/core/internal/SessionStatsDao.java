package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Waterfall results DAO: suspending calls in their compiled form, the continuation last. Several
 * names do not match their SQL; see WaterfallResultDao for the query of each.
 */
public interface SessionStatsDao {
    Object deleteAll(Continuation<? super Long> continuation);

    Object deleteBefore(String adUnit, long timestamp, Continuation<? super List<Float>> continuation);

    Object deleteBySession(long sessionCounter, String adUnit, Continuation<? super Long> continuation);

    Object findBySession(String adUnit, Continuation<? super Long> continuation);

    Object insertReport(WaterfallResultEntity result, Continuation<? super Unit> continuation);

    Object updateCount(String adUnit, int limit, Continuation<? super List<WaterfallNetwork>> continuation);

    Object updateLastSeen(int count, long threshold, Continuation<? super Unit> continuation);

    Object updateProgress(String adUnit, long sessionCounter, int limit, Continuation<? super List<WaterfallNetwork>> continuation);

    Object updateTimestamp(int count, long threshold, Continuation<? super Unit> continuation);

    Object updateTotals(String adUnit, long sessionCounter, int sessionCount, Continuation<? super List<WaterfallNetwork>> continuation);
}
