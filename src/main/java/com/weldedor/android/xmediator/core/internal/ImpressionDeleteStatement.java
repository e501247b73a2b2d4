/*
 * Room shared statement that deletes the oldest impressions of one ad type. The first parameter is
 * the ad type and the second is how many rows, ordered by ascending date, are removed.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ImpressionDeleteStatement extends SharedSQLiteStatement {
    public ImpressionDeleteStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    public String createQuery() {
        return "DELETE FROM impressions WHERE id IN (SELECT id FROM impressions WHERE ad_type = ? ORDER BY date ASC LIMIT ?)";
    }
}
