/*
 * Inserts one ImpressionEntity through the provider's insertionAdapter inside a transaction on its
 * roomDatabase, returning Unit to whoever runs the Callable.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionEntity;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class InsertImpressionCallable implements Callable {

    public final RoomDatabaseProvider database;
    public final ImpressionEntity entity;

    public InsertImpressionCallable(final RoomDatabaseProvider database, final ImpressionEntity entity) {
        this.database = database;
        this.entity = entity;
    }

    /**
     * The success mark is set only after insert returns. endTransaction runs in finally even when
     * insert throws, so a failed insert is never marked successful and its exception reaches the
     * caller.
     */
    @Override
    public final Object call() {
        database.roomDatabase.beginTransaction();
        try {
            database.insertionAdapter.insert(entity);
            database.roomDatabase.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            database.roomDatabase.endTransaction();
        }
    }
}
