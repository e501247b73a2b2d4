/*
 * Runs one prepared update on the dao's database. It takes the dao's shared statement, binds the
 * value and the key, executes the statement inside a transaction and returns Unit. Both the
 * statement and the database are read straight from the dao's fields.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Runs one timespan update binding value then key, inside a transaction.
 */
public final class AppOpenCloseUpdate implements Callable {
    /**
     * The dao supplies both the shared statement and the database used for the transaction.
     */
    public final SessionStatsDaoImpl dao;
    public final long value;
    public final String key;

    public AppOpenCloseUpdate(SessionStatsDaoImpl sessionStatsDaoImpl, long value, String key) {
        this.dao = sessionStatsDaoImpl;
        this.value = value;
        this.key = key;
    }

    @Override
    public final Object call() {
        // acquire hands out the shared compiled statement, which must go back through release on
        // every path.
        SupportSQLiteStatement statement = this.dao.appOpenCloseStatement.acquire();
        // Parameter 1 is the value and parameter 2 the key, in the order of the placeholders in
        // the statement's SQL.
        statement.bindLong(1, this.value);
        statement.bindString(2, this.key);
        // The statement is released even when beginTransaction throws.
        try {
            this.dao.database.beginTransaction();
            try {
                // The returned row count is discarded, so a key with no matching row still ends
                // normally.
                statement.executeUpdateDelete();
                // Without this call endTransaction rolls back the update.
                this.dao.database.setTransactionSuccessful();
                // Returning inside try still runs both finally blocks, so the transaction ends
                // before the statement is released.
                return Unit.INSTANCE;
            } finally {
                // Ends the transaction whether the update worked or threw, and commits only if it
                // was marked successful.
                this.dao.database.endTransaction();
            }
        } finally {
            this.dao.appOpenCloseStatement.release(statement);
        }
    }
}
