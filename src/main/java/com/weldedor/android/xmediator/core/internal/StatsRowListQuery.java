/*
 * A Room query task that turns every result row into a WaterfallNetwork, built from a float, a
 * string and two longs read from the first four columns in order.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class StatsRowListQuery implements Callable {
    public final WaterfallResultDao database;
    public final RoomSQLiteQuery query;

    public StatsRowListQuery(WaterfallResultDao queryDatabase, RoomSQLiteQuery roomSQLiteQuery) {
        this.database = queryDatabase;
        this.query = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Queries the DAO's countForSession database; the selected columns must come in the order
        // the WaterfallNetwork constructor takes them.
        Cursor query = DBUtil.query(this.database.countForSession, this.query, false, null);
        try {
            // Presized to the cursor's row count; no rows yield an empty list.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                arrayList.add(new WaterfallNetwork(query.getFloat(0), query.getString(1), query.getLong(2), query.getLong(3)));
            }
            return arrayList;
        } finally {
            // The cursor is closed and the query released even when reading a row fails.
            query.close();
            this.query.release();
        }
    }
}
