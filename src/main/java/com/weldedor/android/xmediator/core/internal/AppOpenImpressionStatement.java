/*
 * Supplies the SQL for a shared Room statement that counts one app-open impression and adds its
 * eCPM to a session's stats row. Rows are matched by session id, so a session without a row stays
 * unchanged.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * SharedSQLiteStatement reuses one compiled statement, so each use must bind both parameters
 * again.
 */
public final class AppOpenImpressionStatement extends SharedSQLiteStatement {
    public AppOpenImpressionStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // Parameter 1 is the eCPM added to the running sum and parameter 2 the session id. Each
        // call counts one impression, so for example two calls at 1.5 and 2.0 add 2 impressions
        // and 3.5 to the sum.
        return "\n        UPDATE segmentation_session_stats\n        SET apo_imps = apo_imps + 1,\n            sum_apo_ecpm = sum_apo_ecpm + ?\n        WHERE session_id = ?\n        ";
    }
}
