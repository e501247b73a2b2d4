/*
 * SharedSQLiteStatement compiles this query once and hands out the same statement through acquire
 * and release, so callers must bind both parameters each time before running it.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Room statement that adds one APO close and its duration to a session's stats row.
 */
public final class AppOpenCloseStatement extends SharedSQLiteStatement {
    public AppOpenCloseStatement(RoomDatabase db) {
        super(db);
    }

    /**
     * The newlines and spaces around the SQL are part of the text and don't change the update.
     */
    @Override
    public final String createQuery() {
        // Binding order is duration first, then session id; a session with no row is left
        // unchanged.
        return "\n        UPDATE segmentation_session_stats\n        SET apo_closes = apo_closes + 1,\n            sum_apo_duration = sum_apo_duration + ?\n        WHERE session_id = ?\n        ";
    }
}
