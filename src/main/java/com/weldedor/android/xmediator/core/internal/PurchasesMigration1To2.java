/*
 * Room migration from schema version 1 to 2 that creates the purchases table, keyed by id, and an
 * index on its date column. IF NOT EXISTS lets both statements run on a database that already has
 * them.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import org.jetbrains.annotations.NotNull;

public final class PurchasesMigration1To2 extends Migration {
    @Override
    public final void migrate(@NotNull SupportSQLiteDatabase db) {
        db.getClass();

        // amount_usd, sku and name are the only nullable columns; the rest must be supplied for
        // every row.
        db.execSQL("CREATE TABLE IF NOT EXISTS purchases(\n    id TEXT NOT NULL,\n    session_id TEXT NOT NULL,\n    date INTEGER NOT NULL,\n    amount REAL NOT NULL,\n    currency TEXT NOT NULL,\n    amount_usd REAL,\n    sku TEXT,\n    name TEXT,\n    PRIMARY KEY(id)\n)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_date` ON `purchases` (`date`)");
    }

    public PurchasesMigration1To2() {
        super(1, 2);
    }
}
