/*
 * Applies one app-open impression update to the session stats database as a Callable whose result
 * is Unit. The owning DAO supplies both the shared statement adapter and the database. call
 * borrows the statement, binds it, runs the update inside a transaction, and hands the statement
 * back.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Runs the update statement with value at parameter 1 and key at parameter 2 inside one
 * transaction.
 */
public final class AppOpenImpressionUpdate implements Callable {
    public final SessionStatsDaoImpl owner;

    public final double value;

    public final String key;

    public AppOpenImpressionUpdate(SessionStatsDaoImpl owner, double value, String key) {
        this.owner = owner;
        this.value = value;
        this.key = key;
    }

    @Override
    public final Object call() {
        SupportSQLiteStatement statement = this.owner.appOpenImpressionStatement.acquire();
        // Placeholder 1 takes the double and placeholder 2 the key, so this bind order must follow
        // the statement's SQL.
        statement.bindDouble(1, this.value);
        statement.bindString(2, this.key);
        // The statement goes back to the adapter even when the transaction fails; endTransaction
        // without setTransactionSuccessful rolls back.
        try {
            this.owner.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.owner.database.setTransactionSuccessful();
                Unit unit = Unit.INSTANCE;
                return unit;
            } finally {
                this.owner.database.endTransaction();
            }
        } finally {
            this.owner.appOpenImpressionStatement.release(statement);
        }
    }
}
