/*
 * Runs one insert of a WaterfallResultEntity inside a transaction opened on
 * database.countForSession and returns Unit, so any code that runs a Callable can use it.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class EntityInsertCallable implements Callable {

    public final WaterfallResultDao database;
    public final WaterfallResultEntity entity;

    public EntityInsertCallable(final WaterfallResultDao database, final WaterfallResultEntity entity) {
        this.database = database;
        this.entity = entity;
    }

    /**
     * setTransactionSuccessful is reached only when insert returns normally. endTransaction in
     * finally runs either way, so a throwing insert leaves the transaction unmarked and its
     * exception propagates to the caller.
     */
    @Override
    public final Object call() {
        database.countForSession.beginTransaction();
        try {
            database.deleteBefore.insert(entity);
            database.countForSession.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            database.countForSession.endTransaction();
        }
    }
}
