/*
 * Implements Callable to run the provider's duration update statement once inside the Room
 * database transaction, returning Unit. The statement comes from a shared pool, so it must be
 * released after every use.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Updates an impression duration, binding the long (duration) to slot 1 and the string (id) to
 * slot 2, inside a transaction.
 */
public final class KeyDeleteTransaction implements Callable {
    public final RoomDatabaseProvider provider;
    public final String boundString;
    public final long boundLong;

    /**
     * The constructor takes the long before the string, the same order as bind slots 1 and 2.
     */
    public KeyDeleteTransaction(RoomDatabaseProvider provider, long boundLong, String boundString) {
        this.provider = provider;
        this.boundLong = boundLong;
        this.boundString = boundString;
    }

    @Override
    public final Object call() {
        SupportSQLiteStatement _stmt = this.provider.durationUpdateStatement.acquire();
        _stmt.bindLong(1, this.boundLong);
        _stmt.bindString(2, this.boundString);
        try {
            // The transaction is marked successful only after executeUpdateDelete returns, so a
            // thrown update rolls back. The outer finally then releases the statement whether or
            // not the update succeeded.
            this.provider.roomDatabase.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                this.provider.roomDatabase.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                this.provider.roomDatabase.endTransaction();
            }
        } finally {
            this.provider.durationUpdateStatement.release(_stmt);
        }
    }
}
