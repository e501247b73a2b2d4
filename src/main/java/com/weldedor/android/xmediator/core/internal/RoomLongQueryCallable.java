/*
 * Runs a Room query and returns the first column of its first row as a long, or 0 when the query
 * returns no rows.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class RoomLongQueryCallable implements Callable {
    public final RoomDatabaseProvider database;
    public final RoomSQLiteQuery query;

    public RoomLongQueryCallable(RoomDatabaseProvider database, RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(database.roomDatabase, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
