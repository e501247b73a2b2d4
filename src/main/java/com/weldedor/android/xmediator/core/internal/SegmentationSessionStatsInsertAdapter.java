/*
 * Room insertion adapter that writes SessionStatsEntity rows into segmentation_session_stats. Only
 * the session id, the start time and the two durations come from the entity. INSERT OR ABORT makes
 * a conflicting row fail the statement instead of replacing the existing row.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SegmentationSessionStatsInsertAdapter extends EntityInsertionAdapter<SessionStatsEntity> {

    public SegmentationSessionStatsInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public void bind(final SupportSQLiteStatement statement,
                     final SessionStatsEntity entity) {
        // Bind indices are 1-based and follow the column order of the query returned by
        // createQuery.
        statement.bindString(1, entity.getSessionId());
        statement.bindLong(2, entity.getStartedAt());
        statement.bindLong(3, entity.getActiveDuration());
        statement.bindLong(4, entity.getTotalDuration());
        // All per ad type statistics are inserted as zero.
        statement.bindLong(5, 0L);
        // The sum_*_ecpm columns (6, 8, 12, 16, 20) are bound as doubles; the counts, closes and
        // duration sums are bound as longs.
        statement.bindDouble(6, 0.0);
        statement.bindLong(7, 0L);
        statement.bindDouble(8, 0.0);
        statement.bindLong(9, 0L);
        statement.bindLong(10, 0L);
        statement.bindLong(11, 0L);
        statement.bindDouble(12, 0.0);
        statement.bindLong(13, 0L);
        statement.bindLong(14, 0L);
        statement.bindLong(15, 0L);
        statement.bindDouble(16, 0.0);
        statement.bindLong(17, 0L);
        statement.bindLong(18, 0L);
        statement.bindLong(19, 0L);
        statement.bindDouble(20, 0.0);
    }

    @Override
    public String createQuery() {
        // The twenty placeholders match the twenty bind calls in bind, in the same order.
        return "INSERT OR ABORT INTO `segmentation_session_stats` (`session_id`,`started_at`,`active_duration`,`total_duration`,`ban_imps`,`sum_ban_ecpm`,`itt_imps`,`sum_itt_ecpm`,`itt_closes`,`sum_itt_duration`,`rew_imps`,`sum_rew_ecpm`,`rew_closes`,`sum_rew_duration`,`apo_imps`,`sum_apo_ecpm`,`apo_closes`,`sum_apo_duration`,`nat_imps`,`sum_nat_ecpm`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
