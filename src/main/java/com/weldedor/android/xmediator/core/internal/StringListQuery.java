/*
 * Runs one Room query and collects the first column of every row as a string, in cursor order.
 * With no rows, the result is an empty list.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@SuppressWarnings({"all"})
public final class StringListQuery implements Callable {
    public final SessionStatsDaoImpl database;
    public final RoomSQLiteQuery query;

    public StringListQuery(SessionStatsDaoImpl sessionStatsDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.database = sessionStatsDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(this.database.database, this.query, false, null);
        try {
            // Sizing the list to the row count up front avoids regrowth while reading.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(0));
            }
            return arrayList;
        } finally {
            // Closing and releasing in finally frees the cursor and the pooled query even if
            // reading a row throws.
            cursor.close();
            this.query.release();
        }
    }
}
