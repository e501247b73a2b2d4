/*
 * Room shared statement that adds one native impression and its eCPM to a session's row in
 * segmentation_session_stats.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateNativeImpressionStatement extends SharedSQLiteStatement {

    public UpdateNativeImpressionStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // Binds the eCPM first and the session id second. If the session has no row, nothing is
        // updated and no row is created.
        return "\n        UPDATE segmentation_session_stats\n        SET nat_imps = nat_imps + 1,\n            sum_nat_ecpm = sum_nat_ecpm + ?\n        WHERE session_id = ?\n        ";
    }
}
