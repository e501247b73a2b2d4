/*
 * A reusable Room statement that sets the active and total durations of the segmentation session
 * stats row with a given session id.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateSegmentationSessionStatsStatement extends SharedSQLiteStatement {
    public UpdateSegmentationSessionStatsStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // Bind order is active duration, total duration, then session id. A session id that
        // matches no row updates nothing.
        return "\n            UPDATE segmentation_session_stats\n            SET active_duration = ?,\n                total_duration = ?\n            WHERE session_id = ?\n        ";
    }
}
