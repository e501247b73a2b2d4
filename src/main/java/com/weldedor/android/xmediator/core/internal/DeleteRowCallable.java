/*
 * Deletes the row bound by id through the cache database's shared delete statement inside a
 * transaction, and returns Unit when it succeeds.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteRowCallable implements Callable {
    public final CacheDatabase database;
    public final long id;

    public DeleteRowCallable(CacheDatabase database, long id) {
        this.database = database;
        this.id = id;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        CacheDatabase cacheDatabase = this.database;
        SharedSQLiteStatement sharedSQLiteStatement = cacheDatabase.deleteStatement;
        SupportSQLiteStatement acquire = sharedSQLiteStatement.acquire();
        // The id fills the first placeholder of the shared statement.
        acquire.bindLong(1, this.id);
        try {
            cacheDatabase.roomDatabase.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                // Reached only if the delete did not throw; without this call, endTransaction
                // rolls the delete back.
                cacheDatabase.roomDatabase.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                cacheDatabase.roomDatabase.endTransaction();
            }
        } finally {
            // Returns the statement to the shared pool even when the transaction fails, so later
            // calls can acquire it again.
            sharedSQLiteStatement.release(acquire);
        }
    }
}
