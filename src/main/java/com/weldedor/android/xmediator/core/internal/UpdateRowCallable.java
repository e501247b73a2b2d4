/*
 * Runs the cache database's shared update statement with a string key and an int value inside a
 * transaction, and returns Unit on success.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateRowCallable implements Callable {
    public final CacheDatabase database;
    public final String key;
    public final int value;

    public UpdateRowCallable(CacheDatabase database, String key, int value) {
        this.database = database;
        this.key = key;
        this.value = value;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        CacheDatabase cacheDatabase = this.database;
        SharedSQLiteStatement sharedSQLiteStatement = cacheDatabase.updateStatement;
        SupportSQLiteStatement acquire = sharedSQLiteStatement.acquire();
        // The key fills the first placeholder and the value the second, so this order must match
        // the placeholders of updateStatement.
        acquire.bindString(1, this.key);
        // The int value is widened to long for binding.
        acquire.bindLong(2, this.value);
        try {
            cacheDatabase.roomDatabase.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                // Reached only if executeUpdateDelete did not throw; endTransaction then commits,
                // and otherwise it rolls the update back.
                cacheDatabase.roomDatabase.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                cacheDatabase.roomDatabase.endTransaction();
            }
        } finally {
            // Returns the statement in a finally, so the next caller can acquire it even after a
            // failed update.
            sharedSQLiteStatement.release(acquire);
        }
    }
}
