/*
 * Reusable Room statement that sets one impression row's duration. Argument 1 is the duration and
 * argument 2 is the row id.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ImpressionDurationUpdateStatement extends SharedSQLiteStatement {
    public ImpressionDurationUpdateStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE impressions SET duration = ? WHERE id = ?";
    }
}
