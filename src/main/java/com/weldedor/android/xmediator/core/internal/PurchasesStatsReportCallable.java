/*
 * Runs a prepared Room query once and maps each row to a PurchasesStatsReportEntity, returning
 * them all as a list.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesStatsReportEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class PurchasesStatsReportCallable implements Callable {
    public final SessionStatsDaos daos;
    public final RoomSQLiteQuery query;

    public PurchasesStatsReportCallable(SessionStatsDaos daos, RoomSQLiteQuery query) {
        this.daos = daos;
        this.query = query;
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(daos.database, query, false, null);

        Object result;
        try {
            // The list is sized to the row count; an empty result gives an empty list, not null.
            ArrayList entities = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {
                // Column 0 may be NULL and maps to a null product. The columns are read by
                // position, so the SELECT order must stay product, count, amount, period.
                String product = cursor.isNull(0) ? null : cursor.getString(0);
                int purchaseCount = cursor.getInt(1);
                double totalAmount = cursor.getDouble(2);
                int period = cursor.getInt(3);
                entities.add(new PurchasesStatsReportEntity(product, purchaseCount, totalAmount, period));
            }

            result = entities;
        } finally {
            // The finally block closes the cursor and releases the query even if reading fails, so
            // the query must not be reused after call.
            cursor.close();
            query.release();
        }

        return result;
    }
}
