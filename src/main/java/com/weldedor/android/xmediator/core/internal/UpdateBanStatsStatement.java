/*
 * Reusable Room update that adds one banned impression and an eCPM amount to a session's stats
 * row.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateBanStatsStatement extends SharedSQLiteStatement {
    public UpdateBanStatsStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // Binds eCPM first and session id second; no matching session updates no rows.
        return "\n        UPDATE segmentation_session_stats\n        SET ban_imps = ban_imps + 1,\n            sum_ban_ecpm = sum_ban_ecpm + ?\n        WHERE session_id = ?\n        ";
    }
}
