/*
 * Runs a prepared Room query and reads at most its first row into a SessionStatsReportEntity of 19
 * columns, returning null when there is no row. The cursor is closed and the query released in
 * finally, even when reading throws.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity;

import java.util.concurrent.Callable;

public final class ReportForPeriodCallable implements Callable {
    public final SessionStatsDaoImpl daos;
    public final RoomSQLiteQuery query;

    public ReportForPeriodCallable(SessionStatsDaoImpl daos, RoomSQLiteQuery query) {
        super();

        this.daos = daos;
        this.query = query;
    }


    @Override
    public final Object call() {
        SessionStatsReportEntity entity = null;
        Cursor cursor = DBUtil.query(this.daos.database, this.query, false, null);

        try {
            // moveToFirst is false for an empty result, so entity stays null; any rows after the
            // first are ignored.
            if (cursor.moveToFirst()) {
                // Columns are read by position 0 to 18, so the SELECT must list them in exactly
                // this order; changing it would shift every later field without any error.
                int campaigns = cursor.getInt(0);
                long from = cursor.getLong(1);
                long to = cursor.getLong(2);
                int impressions = cursor.getInt(3);
                int clicks = cursor.getInt(4);
                int installs = cursor.getInt(5);
                int configErrors = cursor.getInt(6);
                int fills = cursor.getInt(7);
                // The revenue, ecpm, loss, arpu and ltv columns are read as double, while from, to
                // and the three time columns are read as long.
                double totalImpressionsRevenue = cursor.getDouble(8);
                double ecpm = cursor.getDouble(9);
                double loss = cursor.getDouble(10);
                double arpu = cursor.getDouble(11);
                double ltv = cursor.getDouble(12);
                int totalClosing = cursor.getInt(13);
                int closing = cursor.getInt(14);
                int completedFills = cursor.getInt(15);
                long time = cursor.getLong(16);
                long idleTime = cursor.getLong(17);
                long loadTime = cursor.getLong(18);

                // The constructor arguments follow the column order one to one; for example,
                // column 9 (ecpm) becomes the tenth argument.
                entity = new SessionStatsReportEntity(
                        campaigns,
                        from,
                        to,
                        impressions,
                        clicks,
                        installs,
                        configErrors,
                        fills,
                        totalImpressionsRevenue,
                        ecpm,
                        loss,
                        arpu,
                        ltv,
                        totalClosing,
                        closing,
                        completedFills,
                        time,
                        idleTime,
                        loadTime
                );
            }
        } finally {
            cursor.close();
            // The query is released after the cursor is closed, so this callable must not be run a
            // second time.
            this.query.release();
        }

        return entity;
    }
}
