/*
 * A Room query task that returns the first column of the first row as a double, or 0.0 when no row
 * comes back.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class ScalarDoubleQuery implements Callable {
    public final RoomDatabaseProvider database;
    public final RoomSQLiteQuery query;

    public ScalarDoubleQuery(RoomDatabaseProvider cacheDatabase, RoomSQLiteQuery roomSQLiteQuery) {
        this.database = cacheDatabase;
        this.query = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        Cursor query = DBUtil.query(this.database.roomDatabase, this.query, false, null);
        try {
            // moveToFirst is false for an empty result, and that case falls through to 0.0, the
            // same value a stored zero would give.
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
