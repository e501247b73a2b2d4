/*
 * Callable that runs a Room query against the session stats DAO's database and returns the first
 * column of the first row as a Long, or null.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class SingleLongQueryCallable implements Callable {
    public final SessionStatsDaoImpl dao;
    public final RoomSQLiteQuery query;

    public SingleLongQueryCallable(SessionStatsDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // Returns null both when there are no rows and when the first column is SQL NULL, so a
            // caller cannot tell these two cases apart.
            return cursor.moveToFirst() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
            // Releases the query after the cursor is closed, even when reading throws, so the same
            // query object must not be used again once call returns.
            this.query.release();
        }
    }
}
