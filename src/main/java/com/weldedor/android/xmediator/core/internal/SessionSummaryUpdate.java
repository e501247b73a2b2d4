/*
 * Callable that runs the summary DAO's prepared update once inside a database transaction, binding
 * the double value to parameter 1 and the key to parameter 2.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class SessionSummaryUpdate implements Callable {
    public final SessionStatsDaos daos;
    public final double value;
    public final String key;

    public SessionSummaryUpdate(SessionStatsDaos sessionStatsDaos, double value, String key) {
        this.daos = sessionStatsDaos;
        this.value = value;
        this.key = key;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // The statement is borrowed from the DAO and must be handed back through release.
        SupportSQLiteStatement statement = this.daos.summaryDao.acquire();
        statement.bindDouble(1, this.value);
        statement.bindString(2, this.key);
        // The nested finally blocks fix the order, so the transaction ends before the statement is
        // released, even if the update throws. Without setTransactionSuccessful, the transaction
        // is rolled back.
        try {
            this.daos.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.daos.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                this.daos.database.endTransaction();
            }
        } finally {
            this.daos.summaryDao.release(statement);
        }
    }
}
