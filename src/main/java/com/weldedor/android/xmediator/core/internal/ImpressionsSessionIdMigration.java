/*
 * Room migration from schema version 3 to 4 that adds a non-null session_id column to impressions
 * by rebuilding the table. Each existing row keeps its other columns and gets an empty session_id.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class ImpressionsSessionIdMigration extends Migration {
	public ImpressionsSessionIdMigration() {
		super(3, 4);
	}

	@Override
	public final void migrate(SupportSQLiteDatabase database) {
		database.execSQL("CREATE TABLE impressions_new(\n    id TEXT NOT NULL,\n    session_id TEXT NOT NULL DEFAULT '',\n    date INTEGER NOT NULL,\n    placement_id TEXT NOT NULL,\n    ad_type TEXT NOT NULL,\n    ecpm REAL NOT NULL,\n    ad_space TEXT,\n    duration INTEGER,\n    PRIMARY KEY(id)\n)");
		// Copies every existing row and fills session_id with an empty string, because old rows
		// have no value for it.
		database.execSQL("INSERT INTO impressions_new (id, session_id, date, placement_id, ad_type, ecpm, ad_space, duration)\nSELECT id, '' as session_id, date, placement_id, ad_type, ecpm, ad_space, duration\nFROM impressions");
		database.execSQL("DROP TABLE impressions");
		database.execSQL("ALTER TABLE impressions_new RENAME TO impressions");
		// In SQLite, dropping the old table also drops its index, so the date index has to be
		// created again on the renamed table.
		database.execSQL("CREATE INDEX IF NOT EXISTS `index_impressions_date` ON `impressions` (`date`)");
	}
}
