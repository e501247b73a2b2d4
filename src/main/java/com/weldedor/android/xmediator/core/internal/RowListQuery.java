/*
 * A Room query task that maps every result row to a WaterfallNetwork. It reads a float, a string
 * and two longs from the first four columns, in that order.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class RowListQuery implements Callable {
    public final WaterfallResultDao database;
    public final RoomSQLiteQuery query;

    public RowListQuery(WaterfallResultDao queryDatabase, RoomSQLiteQuery roomSQLiteQuery) {
        this.database = queryDatabase;
        this.query = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Runs on the DAO's countForSession database. The query's column order must match the
        // WaterfallNetwork constructor's argument order.
        Cursor query = DBUtil.query(this.database.countForSession, this.query, false, null);
        try {
            // The list is presized to the row count; an empty result gives an empty list.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                arrayList.add(new WaterfallNetwork(query.getFloat(0), query.getString(1), query.getLong(2), query.getLong(3)));
            }
            return arrayList;
        } finally {
            // Closes the cursor and releases the query even if mapping a row throws.
            query.close();
            this.query.release();
        }
    }
}
