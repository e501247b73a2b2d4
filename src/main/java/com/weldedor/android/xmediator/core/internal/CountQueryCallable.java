/*
 * Runs a Room query against the DAO's database and returns column 0 of the first row as an Integer
 * count.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class CountQueryCallable implements Callable {
    public final CountDao dao;
    public final RoomSQLiteQuery _statement;

    public CountQueryCallable(CountDao dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        _statement = statement;
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(dao.__db, _statement, false, null);
        try {
            // An empty result yields 0 rather than null.
            return cursor.moveToFirst() ? Integer.valueOf(cursor.getInt(0)) : Integer.valueOf(0);
        } finally {
            // Closing the cursor and releasing the statement in finally frees both even when the
            // read throws.
            cursor.close();
            _statement.release();
        }
    }
}
