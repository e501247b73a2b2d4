/*
 * Reusable Room statement that keeps only the newest rows. Argument 1 is the oldest timestamp kept
 * and argument 2 is the row cap, and every other waterfall result row is deleted. For example, a
 * cap of 100 keeps at most the 100 latest rows at or after the cutoff.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class WaterfallResultTrimStatement extends SharedSQLiteStatement {
    public WaterfallResultTrimStatement(RoomDatabase databaseLegacy) {
        super(databaseLegacy);
    }

    @Override
    public final String createQuery() {
        return "delete from  waterfall_results \n                        where id NOT IN (\n                            select id from waterfall_results \n                            where timestamp >= ?\n                            order by timestamp desc limit ?)";
    }
}
