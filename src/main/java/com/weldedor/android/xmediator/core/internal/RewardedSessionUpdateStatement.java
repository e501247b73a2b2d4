/*
 * Room shared statement for the session named by the second parameter. It increments rew_closes by
 * one and adds the first parameter to sum_rew_duration.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class RewardedSessionUpdateStatement extends SharedSQLiteStatement {
    public RewardedSessionUpdateStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    public String createQuery() {
        return "\n        UPDATE segmentation_session_stats\n        SET rew_closes = rew_closes + 1,\n            sum_rew_duration = sum_rew_duration + ?\n        WHERE session_id = ?\n        ";
    }
}
