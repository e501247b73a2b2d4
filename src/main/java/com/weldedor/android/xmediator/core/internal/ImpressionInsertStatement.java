/*
 * Binds an ImpressionEntity's eight fields into Room's prepared insert, one positional index per
 * column of createQuery. A column added or reordered there must move with its bind call.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionEntity;

/**
 * Room insert adapter for impressions; bind indexes follow the column order in createQuery.
 */
public final class ImpressionInsertStatement extends EntityInsertionAdapter<ImpressionEntity> {
    public ImpressionInsertStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // OR ABORT: a constraint violation aborts this statement and the insert fails.
        return "INSERT OR ABORT INTO `impressions` (`id`,`session_id`,`date`,`placement_id`,`ad_type`,`ecpm`,`ad_space`,`duration`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, ImpressionEntity entity) {
        // SQLite bind indexes start at 1.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getSessionId());
        statement.bindLong(3, entity.getDate());
        statement.bindString(4, entity.getPlacementId());
        statement.bindString(5, entity.getAdType());
        statement.bindDouble(6, entity.getEcpm());
        // Nullable fields are bound with bindNull, since binding a null directly isn't possible
        // here.
        if (entity.getAppAdSpace() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, entity.getAppAdSpace());
        }
        if (entity.getDuration() == null) {
            statement.bindNull(8);
        } else {
            // getDuration returns a boxed value, which is read again and unboxed after the null
            // check.
            statement.bindLong(8, entity.getDuration());
        }
    }
}
