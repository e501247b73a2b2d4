/*
 * A Room query task that reads one double from the first column of the first row. It returns 0.0
 * when the result is empty.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class DoubleQuery implements Callable {
    public final RoomDatabaseProvider database;
    public final RoomSQLiteQuery query;

    public DoubleQuery(RoomDatabaseProvider cacheDatabase, RoomSQLiteQuery roomSQLiteQuery) {
        this.database = cacheDatabase;
        this.query = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        Cursor query = DBUtil.query(this.database.roomDatabase, this.query, false, null);
        try {
            // An empty result gives 0.0, the same value a stored zero would give.
            if (query.moveToFirst()) {
                return Double.valueOf(query.getDouble(0));
            }
            return Double.valueOf(0.0d);
        } finally {
            query.close();
            this.query.release();
        }
    }
}
