/*
 * Runs a one-column Room query and returns the first row's value as a Long, or null when there is
 * no row or the value is SQL NULL.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class SingleLongQuery implements Callable {
    public final RoomSQLiteQuery query;
    public final WaterfallResultDao this_single;

    public SingleLongQuery(WaterfallResultDao waterfallResultDao, RoomSQLiteQuery roomSQLiteQuery) {
        this.this_single = waterfallResultDao;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        Long lValueOf;
        Cursor cursorQuery = DBUtil.query((RoomDatabase) this.this_single.countForSession, this.query, false, null);
        try {
            // The isNull check keeps a NULL result, such as an aggregate over no rows, as null
            // rather than 0.
            if (cursorQuery.moveToFirst() && !cursorQuery.isNull(0)) {
                lValueOf = Long.valueOf(cursorQuery.getLong(0));
            } else {
                lValueOf = null;
            }
            return lValueOf;
        } finally {
            // In finally, so the cursor is closed and the pooled query released even when reading
            // throws.
            cursorQuery.close();
            this.query.release();
        }
    }
}
