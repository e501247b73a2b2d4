/*
 * Runs a Room query and turns each row into a WaterfallNetwork, returning them as a list in cursor
 * order.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class FetchStatsCallable implements Callable {
    public final WaterfallResultDao dao;
    public final RoomSQLiteQuery _statement;

    public FetchStatsCallable(WaterfallResultDao dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        _statement = statement;
    }

    @Override
    public final Object call() {
        // countForSession is passed where DBUtil.query takes the database.
        Cursor cursor = DBUtil.query(dao.countForSession, _statement, false, null);
        ArrayList list;
        try {
            // Sized from the row count; an empty result returns an empty list, not null.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Columns are read by position (0 ecpm, 1 network, 2 counter, 3 timestamp), so the
                // SELECT must keep that order.
                float ecpm = cursor.getFloat(0);
                String network = cursor.getString(1);
                long counter = cursor.getLong(2);
                long timestamp = cursor.getLong(3);
                list.add(new WaterfallNetwork(ecpm, network, counter, timestamp));
            }
        } finally {
            // Releasing in finally frees the cursor and statement even when a row read throws.
            cursor.close();
            _statement.release();
        }
        return list;
    }
}
