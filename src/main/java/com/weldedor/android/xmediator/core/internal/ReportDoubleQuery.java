/*
 * Runs one Room query and reads the first column of its first row as a double. When the result has
 * no rows, it returns 0.0.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

@SuppressWarnings({"all"})
public final class ReportDoubleQuery implements Callable {
    public final RoomDatabaseProvider database;
    public final RoomSQLiteQuery query;

    public ReportDoubleQuery(RoomDatabaseProvider roomDatabaseProvider, RoomSQLiteQuery roomSQLiteQuery) {
        this.database = roomDatabaseProvider;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        Double valueOf;
        Cursor cursor = DBUtil.query(this.database.roomDatabase, this.query, false, null);
        try {
            if (cursor.moveToFirst()) {
                valueOf = Double.valueOf(cursor.getDouble(0));
            } else {
                valueOf = Double.valueOf(0.0);
            }
            return valueOf;
        } finally {
            // Runs whether the read succeeds or throws. It closes the cursor and releases the
            // query back to Room's pool, so the same query object must not be run again after
            // call.
            cursor.close();
            this.query.release();
        }
    }
}
