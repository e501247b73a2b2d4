/*
 * Runs a Room query and maps every result row to a PurchasesStatsReportEntity, returning them as a
 * list. Column 0 is read as a nullable string, and columns 1 to 3 are read as int, double and int.
 * The cursor is closed and the query released in finally, even when mapping throws.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesStatsReportEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class PurchasesStatsReportQuery implements Callable {
    public final SessionStatsDaos database;
    public final RoomSQLiteQuery query;

    public PurchasesStatsReportQuery(SessionStatsDaos sessionStatsDaos, RoomSQLiteQuery roomSQLiteQuery) {
        this.database = sessionStatsDaos;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        Cursor query = DBUtil.query(this.database.database, this.query, false, null);
        try {
            // The list is sized from the row count up front; a query with no rows yields an empty
            // list, never null.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                arrayList.add(new PurchasesStatsReportEntity(query.isNull(0) ? null : query.getString(0), query.getInt(1), query.getDouble(2), query.getInt(3)));
            }
            return arrayList;
        } finally {
            query.close();
            this.query.release();
        }
    }
}
