/*
 * Runs a prepared Room query on the PurchasesStatsDao's database and maps each row to a
 * PurchasesStatsReportEntity, returning the list in cursor order. In a finally block it closes the
 * cursor and releases the query even when reading throws, so the query cannot be used again after
 * call.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesStatsReportEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PurchasesStatsQuery implements Callable {
    public final PurchasesStatsDao database;
    public final RoomSQLiteQuery query;

    public PurchasesStatsQuery(PurchasesStatsDao database, RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public Object call() {
        // false asks Room not to copy the cursor into memory, and null supplies no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(database.database, query, false, null);
        try {
            // Columns are read by position: sku, count, amount, unconverted count.
            final List<PurchasesStatsReportEntity> _result = new ArrayList<PurchasesStatsReportEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PurchasesStatsReportEntity _item;
                final String _tmpSKU;
                // SKU is the only column read as nullable; the numeric columns are read as they
                // are.
                if (_cursor.isNull(0)) {
                    _tmpSKU = null;
                } else {
                    _tmpSKU = _cursor.getString(0);
                }
                final int _tmpCount;
                _tmpCount = _cursor.getInt(1);
                final double _tmpAmount;
                _tmpAmount = _cursor.getDouble(2);
                final int _tmpUnconvertedCount;
                _tmpUnconvertedCount = _cursor.getInt(3);
                _item = new PurchasesStatsReportEntity(_tmpSKU, _tmpCount, _tmpAmount, _tmpUnconvertedCount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Releasing hands the statement back to Room, so this object must not call the query
            // again.
            query.release();
        }
    }
}
