/*
 * Runs the shared rewarded-impression statement of SessionStatsDaoImpl as a Callable. call
 * acquires the pooled statement, binds the value and key, executes the update inside a database
 * transaction, and returns Unit. The nested try blocks fix the order: begin, execute, mark
 * successful, end the transaction, then release the statement. Because of that order the statement
 * goes back to its pool on every path, including failures.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Updates one stored double by key inside a transaction, always releasing the pooled statement.
 */
public final class RewardedImpressionUpdate implements Callable<Unit> {
    public final SessionStatsDaoImpl database;
    public final double value;
    public final String key;

    public RewardedImpressionUpdate(SessionStatsDaoImpl database, double value, String key) {
        this.database = database;
        this.value = value;
        this.key = key;
    }

    @Override
    public final Unit call() {
        SupportSQLiteStatement statement = this.database.rewardedImpressionStatement.acquire();
        // Indexes are 1-based: value first, key second, matching the statement's parameter order.
        statement.bindDouble(1, this.value);
        statement.bindString(2, this.key);

        // Assigned only inside the inner try; if anything throws, the return below is never
        // reached, so an unset value is never returned.
        Unit unit;
        try {
            this.database.database.beginTransaction();

            try {
                statement.executeUpdateDelete();
                // Marked successful only after the update ran; if it throws, endTransaction rolls
                // back.
                this.database.database.setTransactionSuccessful();
                unit = Unit.INSTANCE;
            } finally {
                this.database.database.endTransaction();
            }
        } finally {
            // Outer finally returns the statement to the adapter even if beginning the transaction
            // fails.
            this.database.rewardedImpressionStatement.release(statement);
        }

        return unit;
    }
}
