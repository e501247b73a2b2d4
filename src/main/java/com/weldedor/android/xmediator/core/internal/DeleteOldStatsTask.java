/*
 * Runs the DAO's shared update statement once, bound with a timestamp and a limit, inside a
 * transaction on the DAO's database, and returns Unit.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteOldStatsTask implements Callable {

    public final long timestamp;

    public final int limit;

    public final WaterfallResultDao owner;

    public DeleteOldStatsTask(WaterfallResultDao queryDatabase, long param, int i) {
        this.owner = queryDatabase;
        this.timestamp = param;
        this.limit = i;
    }

    @Override
    public final Object call() {
        // The statement is acquired before the try and released in the outer finally, so it goes
        // back to its owner even when execution throws.
        SupportSQLiteStatement supportSQLiteStatement = owner.updateAdapter.acquire();
        supportSQLiteStatement.bindLong(1, this.timestamp);
        supportSQLiteStatement.bindLong(2, limit);
        try {
            owner.countForSession.beginTransaction();
            try {
                supportSQLiteStatement.executeUpdateDelete();
                // This is marked only after execution succeeds; an exception skips it, so
                // endTransaction rolls the change back.
                owner.countForSession.setTransactionSuccessful();
                Unit kotlinUnit = Unit.INSTANCE;
                return kotlinUnit;
            } finally {
                owner.countForSession.endTransaction();
            }
        } finally {
            owner.updateAdapter.release(supportSQLiteStatement);
        }
    }
}
