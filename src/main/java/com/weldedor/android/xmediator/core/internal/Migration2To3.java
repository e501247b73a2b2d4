/*
 * Room migration from schema 2 to 3 that creates the impressions table, keyed by id, and an index
 * on its date column.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration2To3 extends Migration {
    public Migration2To3() {
        super(2, 3);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
        supportSQLiteDatabase.getClass();
        // IF NOT EXISTS makes a rerun harmless; ad_space and duration are the only nullable
        // columns.
        supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS impressions(\n    id TEXT NOT NULL,\n    date INTEGER NOT NULL,\n    placement_id TEXT NOT NULL,\n    ad_type TEXT NOT NULL,\n    ecpm REAL NOT NULL,\n    ad_space TEXT,\n    duration INTEGER,\n    PRIMARY KEY(id)\n)");
        supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_impressions_date` ON `impressions` (`date`)");
    }
}
