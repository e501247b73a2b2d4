/*
 * Runs a Room query and maps only the first row, if there is one, to a SessionStatsReportEntity;
 * with no rows it returns null. Any further rows are ignored. The cursor is closed and the query
 * released in finally, so both happen even when reading a column throws.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity;

import java.util.concurrent.Callable;

public final class SessionStatsReportQuery implements Callable {
    public final SessionStatsDaoImpl database;
    public final RoomSQLiteQuery query;

    public SessionStatsReportQuery(SessionStatsDaoImpl sessionStatsDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.database = sessionStatsDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        SessionStatsReportEntity sessionStatsReportEntity;
        Cursor query = DBUtil.query(this.database.database, this.query, false, null);
        try {
            if (query.moveToFirst()) {
                // Columns are read purely by position, so the query's select order must match:
                // column 0 and columns 3-7 are int, 1-2 are long, 8-12 are double, 13-15 are int
                // and 16-18 are long.
                sessionStatsReportEntity = new SessionStatsReportEntity(query.getInt(0), query.getLong(1), query.getLong(2), query.getInt(3), query.getInt(4), query.getInt(5), query.getInt(6), query.getInt(7), query.getDouble(8), query.getDouble(9), query.getDouble(10), query.getDouble(11), query.getDouble(12), query.getInt(13), query.getInt(14), query.getInt(15), query.getLong(16), query.getLong(17), query.getLong(18));
            } else {
                sessionStatsReportEntity = null;
            }
            return sessionStatsReportEntity;
        } finally {
            query.close();
            this.query.release();
        }
    }
}
