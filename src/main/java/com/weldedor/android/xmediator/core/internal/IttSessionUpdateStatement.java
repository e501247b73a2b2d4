/*
 * Room shared statement for the session named by the second parameter. It increments itt_closes by
 * one and adds the first parameter to sum_itt_duration.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class IttSessionUpdateStatement extends SharedSQLiteStatement {
    public IttSessionUpdateStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    public String createQuery() {
        return "\n        UPDATE segmentation_session_stats\n        SET itt_closes = itt_closes + 1,\n            sum_itt_duration = sum_itt_duration + ?\n        WHERE session_id = ?\n        ";
    }
}
