/*
 * Reusable Room statement that deletes every impression row whose date is before its single bound
 * argument.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ImpressionDeleteOlderThanStatement extends SharedSQLiteStatement {

    public ImpressionDeleteOlderThanStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM impressions WHERE date < ?";
    }
}
