/*
 * Runs a one-column Room query and returns the first row's value as an Integer, or 0 when the
 * query returns no rows.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class IntQueryCallable implements Callable {
    public final RoomDatabaseProvider database;
    public final RoomSQLiteQuery query;

    public IntQueryCallable(RoomDatabaseProvider roomDatabaseProvider, RoomSQLiteQuery roomSQLiteQuery) {
        this.database = roomDatabaseProvider;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        Integer numValueOf;
        Cursor cursorQuery = DBUtil.query(this.database.roomDatabase, this.query, false, null);
        try {
            // moveToFirst is false on an empty result, which is what selects the 0 default.
            if (cursorQuery.moveToFirst()) {
                numValueOf = Integer.valueOf(cursorQuery.getInt(0));
            } else {
                numValueOf = Integer.valueOf(0);
            }
            return numValueOf;
        } finally {
            // In finally, so the cursor is closed and the pooled query released even when reading
            // throws.
            cursorQuery.close();
            this.query.release();
        }
    }
}
