/*
 * Runs the DAO's prepared delete statement once inside a database transaction as a Callable and
 * returns Unit. The long is bound to parameter 1 and the int to parameter 2.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class IntDeleteTransaction implements Callable {
    public final WaterfallResultDao dao;
    public final int boundInt;
    public final long boundLong;

    /**
     * The constructor takes the long before the int, matching bind positions 1 and 2.
     */
    public IntDeleteTransaction(WaterfallResultDao dao, long boundLong, int boundInt) {
        this.dao = dao;
        this.boundLong = boundLong;
        this.boundInt = boundInt;
    }

    @Override
    public final Object call() {
        SupportSQLiteStatement _stmt = this.dao.deletionAdapter.acquire();
        _stmt.bindLong(1, this.boundLong);
        _stmt.bindLong(2, this.boundInt);
        try {
            // setTransactionSuccessful is reached only if the delete returns normally; otherwise
            // endTransaction rolls back. The statement is released after the transaction ends, on
            // every path.
            this.dao.countForSession.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                this.dao.countForSession.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                this.dao.countForSession.endTransaction();
            }
        } finally {
            this.dao.deletionAdapter.release(_stmt);
        }
    }
}
