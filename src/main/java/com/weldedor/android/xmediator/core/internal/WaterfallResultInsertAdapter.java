/*
 * Room insertion adapter that writes one waterfall_results row per entity. It binds the entity's
 * fields in the column order of the query.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class WaterfallResultInsertAdapter extends EntityInsertionAdapter<WaterfallResultEntity> {
    public WaterfallResultInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, WaterfallResultEntity entity) {
        entity.getClass();
        // Binding 0 makes nullif(?, 0) produce NULL, so the id column receives NULL rather than 0.
        statement.bindLong(1, 0L);
        // The placement id goes into the ad_unit column, and the remaining binds follow the column
        // list.
        statement.bindString(2, entity.getPlacementId());
        statement.bindString(3, entity.getAdType());
        statement.bindString(4, entity.getNetwork());
        statement.bindLong(5, entity.getSessionCounter());
        statement.bindDouble(6, entity.getEcpm());
        statement.bindLong(7, entity.getLatency());
        statement.bindLong(8, entity.getTimestamp());
    }

    @Override
    public final String createQuery() {
        // INSERT OR ABORT makes a constraint conflict fail the statement instead of replacing or
        // skipping the row.
        return "INSERT OR ABORT INTO `waterfall_results` (`id`,`ad_unit`,`ad_type`,`network`,`session_counter`,`ecpm`,`latency`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }
}
