package com.weldedor.android.xmediator.core.internal;

import kotlin.coroutines.Continuation;

/**
 * Suspending lookups over session stats records, keyed by some mix of key, timestamp and index.
 */
public interface SessionStatsDao {
    Object loadByIndexAndTimestamp(int index, long timestamp, Continuation continuation);

    Object loadByTimestampAndKey(long timestamp, String key, Continuation continuation);

    Object save(SessionStatsRecord record, Continuation continuation);

    Object loadByKeyAndIndex(String key, int index, Continuation continuation);

    Object loadByKeyTimestampAndIndex(String key, long timestamp, int index, Continuation continuation);

    Object loadByKeyAndTimestamp(String key, long timestamp, Continuation continuation);

    Object loadByKey(String key, Continuation continuation);

    Object loadAll(Continuation continuation);

    Object findByIndexAndTimestamp(int index, long timestamp, Continuation continuation);

    Object findByKeyTimestampAndIndex(String key, long timestamp, int index, Continuation continuation);
}
