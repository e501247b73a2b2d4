/*
 * Holds a reusable Room statement that adds one rewarded impression and the given eCPM to a
 * session's row. Its first parameter is the eCPM and its second the session id.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class RewardedImpressionStatement extends SharedSQLiteStatement {
    public RewardedImpressionStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "\n        UPDATE segmentation_session_stats\n        SET rew_imps = rew_imps + 1,\n            sum_rew_ecpm = sum_rew_ecpm + ?\n        WHERE session_id = ?\n        ";
    }
}
