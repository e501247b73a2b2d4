/*
 * Runs one Room query and maps its first row into a SessionStatsReportEntity of nineteen values.
 * The column types are one int, two longs, five ints, five doubles, three ints and three longs. If
 * the result has no rows, it returns null.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity;

import java.util.concurrent.Callable;

@SuppressWarnings({"all"})
public final class SessionStatsReportQuery2 implements Callable {
    public final SessionStatsDaoImpl database;
    public final RoomSQLiteQuery query;

    public SessionStatsReportQuery2(SessionStatsDaoImpl sessionStatsDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.database = sessionStatsDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        // Stays null when the cursor is empty, and callers receive that null as the result.
        SessionStatsReportEntity entity = null;
        Cursor cursor = DBUtil.query(this.database.database, this.query, false, null);
        try {
            // Columns are read by position in the order the query selects them
            if (cursor.moveToFirst()) {
                entity = new SessionStatsReportEntity(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getDouble(8), cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11), cursor.getDouble(12), cursor.getInt(13), cursor.getInt(14), cursor.getInt(15), cursor.getLong(16), cursor.getLong(17), cursor.getLong(18));
            }
        } finally {
            // Closing the cursor and releasing the query happen even if reading a column throws,
            // and always before the entity is returned.
            cursor.close();
            this.query.release();
        }
        return entity;
    }
}
