/*
 * Runs purchase storage operations on the session stats database through Room's coroutine helpers.
 * It inserts purchases, lists purchases lacking a USD amount and fills in that amount. It also
 * builds per-SKU reports over a date range, for one session, or for all time. Write calls pass
 * true so Room runs them in a transaction, while reads pass a cancellation signal and hand cursor
 * work to separate query classes.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase;

import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class SessionStatsDaos implements ListenerMarker {

    public final PurchaseEntityInsertionAdapter entityDao;

    public final RoomDatabase database;

    public final SessionStatsSummaryAdapter summaryDao;

    public SessionStatsDaos(SessionStatsDatabase sessionStatsDatabase) {
        this.database = sessionStatsDatabase;
        this.entityDao = new PurchaseEntityInsertionAdapter(sessionStatsDatabase);
        this.summaryDao = new SessionStatsSummaryAdapter(sessionStatsDatabase);
    }

    public Object upsertPurchase(final PurchaseEntity purchaseEntity, Continuation $completion) {
        // The explicit begin, success mark and end make the insert commit only when
        // insertAndReturnId returns normally. An exception skips setTransactionSuccessful, so
        // endTransaction rolls the insert back.
        return CoroutinesRoom.execute(database, true, new Callable<Long>() {
            @Override
            public Long call() {
                // -1 when INSERT OR IGNORE skipped an id that is already stored.
                database.beginTransaction();
                try {
                    final Long id = entityDao.insertAndReturnId(purchaseEntity);
                    database.setTransactionSuccessful();
                    return id;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    public Object getPurchasesWithoutUsdAmount(Continuation $completion) {
        // Takes zero bind arguments because the filter is fixed in the SQL text.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM purchases WHERE amount_usd IS NULL", 0);
        return CoroutinesRoom.execute(database, false, DBUtil.createCancellationSignal(), new PurchaseListQuery(this, query), $completion);
    }

    public Object updatePurchaseUsdAmount(String purchaseId, double usdAmount, Continuation $completion) {
        // Leaves the update SQL and its binding to SessionSummaryUpdate, passing the amount before
        // the purchase id.
        return CoroutinesRoom.execute(database, true, new SessionSummaryUpdate(this, usdAmount, purchaseId), $completion);
    }

    /** Per SKU: purchases, their USD total and how many have no USD amount yet. */
    private static final String REPORT = "SELECT sku, COUNT(*), COALESCE(SUM(amount_usd), 0), SUM(amount_usd IS NULL) FROM purchases";

    public Object getReportBetween(long from, long to, Continuation $completion) {
        // Both bounds are inclusive under SQL BETWEEN. For example, from 100 to 200 matches dates
        // 100, 150 and 200 but not 201.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(REPORT + " WHERE date BETWEEN ? AND ? GROUP BY sku", 2);
        // Bind indices start at 1 and follow the order of the question marks in the SQL.
        query.bindLong(1, from);
        query.bindLong(2, to);
        return CoroutinesRoom.execute(database, false, DBUtil.createCancellationSignal(), new PurchasesStatsReportQuery(this, query), $completion);
    }

    public Object getSessionReport(String sessionId, Continuation $completion) {
        // The session id is bound as text to the single placeholder, so only that session's
        // purchases are grouped.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(REPORT + " WHERE session_id = ? GROUP BY sku", 1);
        query.bindString(1, sessionId);
        return CoroutinesRoom.execute(database, false, DBUtil.createCancellationSignal(), new PurchasesStatsReportQuery(this, query), $completion);
    }

    public Object getLifetimeReport(Continuation $completion) {
        // Without a WHERE clause, every stored purchase is grouped, giving one row per distinct
        // SKU.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(REPORT + " GROUP BY sku", 0);
        return CoroutinesRoom.execute(database, false, DBUtil.createCancellationSignal(), new PurchasesStatsReportQuery(this, query), $completion);
    }
}
