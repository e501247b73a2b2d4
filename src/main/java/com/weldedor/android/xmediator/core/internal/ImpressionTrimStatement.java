/*
 * Room shared statement that keeps only the newest impression_details rows. It keeps rows whose
 * timestamp is at or after the first parameter, up to the limit in the second, and deletes
 * everything else. For example, with limit 100, rows older than the cutoff and rows beyond the
 * newest 100 are removed.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ImpressionTrimStatement extends SharedSQLiteStatement {
    public ImpressionTrimStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    public String createQuery() {
        return "delete from  impression_details \n                        where id NOT IN (\n                            select id from impression_details \n                            where timestamp >= ?\n                            order by timestamp desc limit ?)";
    }
}
