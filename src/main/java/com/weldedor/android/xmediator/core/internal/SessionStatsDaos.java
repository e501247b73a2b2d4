package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase;

/**
 * Groups the Room database with the entity and summary adapters built over the same database
 * instance.
 */
public final class SessionStatsDaos implements ListenerMarker {

    public final SessionStatsEntityAdapter entityDao;

    public final RoomDatabase database;

    public final SessionStatsSummaryAdapter summaryDao;

    public SessionStatsDaos(SessionStatsDatabase sessionStatsDatabase) {
        this.database = sessionStatsDatabase;
        this.entityDao = new SessionStatsEntityAdapter(sessionStatsDatabase);
        this.summaryDao = new SessionStatsSummaryAdapter(sessionStatsDatabase);
    }
}
