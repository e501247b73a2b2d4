/*
 * Runs a prepared Room query and collects the first column of every row as a Float list. The
 * cursor is closed and the query released afterwards, even if reading fails.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class FloatQueryCallable implements Callable {
    public final WaterfallResultDao database;
    public final RoomSQLiteQuery statement;

    public FloatQueryCallable(WaterfallResultDao database, RoomSQLiteQuery statement) {
        this.database = database;
        this.statement = statement;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // The RoomDatabase to query is held in the field named countForSession.
        RoomDatabase roomDatabase = this.database.countForSession;
        Cursor query = DBUtil.query(roomDatabase, this.statement, false, null);
        try {
            // Capacity equals the row count; a query with no rows returns an empty list.
            ArrayList result = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                result.add(Float.valueOf(query.getFloat(0)));
            }
            return result;
        } finally {
            query.close();
            // Releasing hands the query back to Room, so each callable must run only once.
            this.statement.release();
        }
    }
}
