/*
 * Room migration from schema version 4 to 5 that adds two native-ad columns to
 * segmentation_session_stats.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration4To5 extends Migration {
   public Migration4To5() {
      super(4, 5);
   }

   @Override
   public final void migrate(SupportSQLiteDatabase database) {
      // NOT NULL with a default fills existing rows with 0, so old data stays valid.
      database.execSQL("ALTER TABLE segmentation_session_stats ADD COLUMN nat_imps INTEGER NOT NULL DEFAULT 0");
      database.execSQL("ALTER TABLE segmentation_session_stats ADD COLUMN sum_nat_ecpm REAL NOT NULL DEFAULT 0.0");
   }
}
