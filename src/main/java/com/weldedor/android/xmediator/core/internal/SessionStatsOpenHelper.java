/*
 * Supplies the Room open-helper callbacks for a session-statistics database at schema version 5,
 * with three tables: per-session ad totals, purchases and impressions. Room calls createAllTables
 * to build the schema in a fresh file, dropAllTables on destructive migration, and
 * onValidateSchema to check that an existing file has the expected columns and indices. The
 * create, drop and open hooks also call the callback lists held by the SessionStatsDatabase_Impl
 * passed in, and onOpen gives that object the live connection. The DDL, the identity hash and the
 * expected tables in validation must change together.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class SessionStatsOpenHelper extends RoomOpenHelper.Delegate {

    /**
     * Owning database; its callback lists and connection are read and set through static accessors
     * on the implementation class.
     */
    public final SessionStatsDatabase_Impl db;

    public SessionStatsOpenHelper(SessionStatsDatabase_Impl impl) {
        // Reports schema version 5 to Room, which compares it with the version stored in the file
        // to decide whether migration runs.
        super(5);
        db = impl;
    }

    @Override
    public final void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
        // One row per session, keyed by session_id; counters and ecpm sums are kept per ad kind
        // and are all NOT NULL, so every insert must supply each column.
        supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `segmentation_session_stats` (`session_id` TEXT NOT NULL, `started_at` INTEGER NOT NULL, `active_duration` INTEGER NOT NULL, `total_duration` INTEGER NOT NULL, `ban_imps` INTEGER NOT NULL, `sum_ban_ecpm` REAL NOT NULL, `itt_imps` INTEGER NOT NULL, `sum_itt_ecpm` REAL NOT NULL, `itt_closes` INTEGER NOT NULL, `sum_itt_duration` INTEGER NOT NULL, `rew_imps` INTEGER NOT NULL, `sum_rew_ecpm` REAL NOT NULL, `rew_closes` INTEGER NOT NULL, `sum_rew_duration` INTEGER NOT NULL, `apo_imps` INTEGER NOT NULL, `sum_apo_ecpm` REAL NOT NULL, `apo_closes` INTEGER NOT NULL, `sum_apo_duration` INTEGER NOT NULL, `nat_imps` INTEGER NOT NULL, `sum_nat_ecpm` REAL NOT NULL, PRIMARY KEY(`session_id`))");
        // Validation expects this index by exactly this name, on started_at ascending.
        supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_segmentation_session_stats_started_at` ON `segmentation_session_stats` (`started_at`)");
        // amount_usd, sku and name are the only nullable purchase columns, matching their false
        // not-null flags in onValidateSchema.
        supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`id` TEXT NOT NULL, `session_id` TEXT NOT NULL, `date` INTEGER NOT NULL, `amount` REAL NOT NULL, `currency` TEXT NOT NULL, `amount_usd` REAL, `sku` TEXT, `name` TEXT, PRIMARY KEY(`id`))");
        supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_date` ON `purchases` (`date`)");
        // session_id defaults to the empty string here, and validation expects that same default
        // text.
        supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `impressions` (`id` TEXT NOT NULL, `session_id` TEXT NOT NULL DEFAULT '', `date` INTEGER NOT NULL, `placement_id` TEXT NOT NULL, `ad_type` TEXT NOT NULL, `ecpm` REAL NOT NULL, `ad_space` TEXT, `duration` INTEGER, PRIMARY KEY(`id`))");
        supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_impressions_date` ON `impressions` (`date`)");
        // Room's bookkeeping table holds the identity hash that Room compares on later opens to
        // detect a schema built from different entity definitions.
        supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row, so running creation again does not
        // duplicate it.
        supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f68ecef7fc4f64e161cd87fb61ab1528')");
    }

    @Override
    public final void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
        supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `segmentation_session_stats`");
        supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `purchases`");
        supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `impressions`");
        // Drop callbacks run only after all three tables are gone; a null list is skipped.
        List list = SessionStatsDatabase_Impl.getDropCallbacks(db);
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ((RoomDatabase.Callback)iterator.next()).onDestructiveMigration(supportSQLiteDatabase);
            }
        }
    }

    @Override
    public final void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
        // Room calls this after createAllTables, so create callbacks see the finished schema; a
        // null list is skipped.
        List list = SessionStatsDatabase_Impl.getCreateCallbacks(db);
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ((RoomDatabase.Callback)iterator.next()).onCreate(supportSQLiteDatabase);
            }
        }
    }

    @Override
    public final void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
        // The connection is stored and the invalidation tracker is set up before any open callback
        // runs, so callbacks see an initialized database.
        SessionStatsDatabase_Impl.setDatabase(db, supportSQLiteDatabase);
        SessionStatsDatabase_Impl.initInvalidationTracker(db, supportSQLiteDatabase);
        List list = SessionStatsDatabase_Impl.getOpenCallbacks(db);
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ((RoomDatabase.Callback)iterator.next()).onOpen(supportSQLiteDatabase);
            }
        }
    }

    @Override
    public final void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
        // Removes Room's full-text-search sync triggers before migrations change the tables.
        DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
    }

    @Override
    public final void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
    }

    @Override
    public final androidx.room.RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
        // Capacity 20 matches the twenty expected columns. Each Column gives the name, the SQL
        // type, the NOT NULL flag and the primary-key position, where 1 marks the key column and 0
        // marks the others.
        HashMap hashmap = new HashMap(20);
        hashmap.put("session_id", new androidx.room.util.TableInfo.Column("session_id", "TEXT", true, 1, null, 1));
        hashmap.put("started_at", new androidx.room.util.TableInfo.Column("started_at", "INTEGER", true, 0, null, 1));
        hashmap.put("active_duration", new androidx.room.util.TableInfo.Column("active_duration", "INTEGER", true, 0, null, 1));
        hashmap.put("total_duration", new androidx.room.util.TableInfo.Column("total_duration", "INTEGER", true, 0, null, 1));
        hashmap.put("ban_imps", new androidx.room.util.TableInfo.Column("ban_imps", "INTEGER", true, 0, null, 1));
        hashmap.put("sum_ban_ecpm", new androidx.room.util.TableInfo.Column("sum_ban_ecpm", "REAL", true, 0, null, 1));
        hashmap.put("itt_imps", new androidx.room.util.TableInfo.Column("itt_imps", "INTEGER", true, 0, null, 1));
        hashmap.put("sum_itt_ecpm", new androidx.room.util.TableInfo.Column("sum_itt_ecpm", "REAL", true, 0, null, 1));
        hashmap.put("itt_closes", new androidx.room.util.TableInfo.Column("itt_closes", "INTEGER", true, 0, null, 1));
        hashmap.put("sum_itt_duration", new androidx.room.util.TableInfo.Column("sum_itt_duration", "INTEGER", true, 0, null, 1));
        hashmap.put("rew_imps", new androidx.room.util.TableInfo.Column("rew_imps", "INTEGER", true, 0, null, 1));
        hashmap.put("sum_rew_ecpm", new androidx.room.util.TableInfo.Column("sum_rew_ecpm", "REAL", true, 0, null, 1));
        hashmap.put("rew_closes", new androidx.room.util.TableInfo.Column("rew_closes", "INTEGER", true, 0, null, 1));
        hashmap.put("sum_rew_duration", new androidx.room.util.TableInfo.Column("sum_rew_duration", "INTEGER", true, 0, null, 1));
        hashmap.put("apo_imps", new androidx.room.util.TableInfo.Column("apo_imps", "INTEGER", true, 0, null, 1));
        hashmap.put("sum_apo_ecpm", new androidx.room.util.TableInfo.Column("sum_apo_ecpm", "REAL", true, 0, null, 1));
        hashmap.put("apo_closes", new androidx.room.util.TableInfo.Column("apo_closes", "INTEGER", true, 0, null, 1));
        hashmap.put("sum_apo_duration", new androidx.room.util.TableInfo.Column("sum_apo_duration", "INTEGER", true, 0, null, 1));
        hashmap.put("nat_imps", new androidx.room.util.TableInfo.Column("nat_imps", "INTEGER", true, 0, null, 1));
        hashmap.put("sum_nat_ecpm", new androidx.room.util.TableInfo.Column("sum_nat_ecpm", "REAL", true, 0, null, 1));
        // No foreign keys are expected, so the first set stays empty; the second holds the one
        // expected index.
        HashSet hashset = new HashSet(0);
        HashSet hashset1 = new HashSet(1);
        hashset1.add(new androidx.room.util.TableInfo.Index("index_segmentation_session_stats_started_at", false, Arrays.asList(new String[] {
            "started_at"
        }), Arrays.asList(new String[] {
            "ASC"
        })));
        androidx.room.util.TableInfo tableinfo = new androidx.room.util.TableInfo("segmentation_session_stats", hashmap, hashset, hashset1);
        // TableInfo.read describes the table as it exists in the file, for comparison with the
        // expected description.
        androidx.room.util.TableInfo tableinfo1 = androidx.room.util.TableInfo.read(supportSQLiteDatabase, "segmentation_session_stats");
        if (!tableinfo.equals(tableinfo1)) {
            // On a mismatch, validation stops at this table and returns false with both
            // descriptions, so later tables are not checked.
            return new androidx.room.RoomOpenHelper.ValidationResult(false, (new StringBuilder("segmentation_session_stats(com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsEntity).\n Expected:\n")).append(tableinfo).append("\n").append(" Found:\n").append(tableinfo1).toString());
        }
        // The same variables are reused for the purchases table: eight columns, three of them
        // nullable.
        hashmap = new HashMap(8);
        hashmap.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
        hashmap.put("session_id", new androidx.room.util.TableInfo.Column("session_id", "TEXT", true, 0, null, 1));
        hashmap.put("date", new androidx.room.util.TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        hashmap.put("amount", new androidx.room.util.TableInfo.Column("amount", "REAL", true, 0, null, 1));
        hashmap.put("currency", new androidx.room.util.TableInfo.Column("currency", "TEXT", true, 0, null, 1));
        hashmap.put("amount_usd", new androidx.room.util.TableInfo.Column("amount_usd", "REAL", false, 0, null, 1));
        hashmap.put("sku", new androidx.room.util.TableInfo.Column("sku", "TEXT", false, 0, null, 1));
        hashmap.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        hashset = new HashSet(0);
        hashset1 = new HashSet(1);
        hashset1.add(new androidx.room.util.TableInfo.Index("index_purchases_date", false, Arrays.asList(new String[] {
            "date"
        }), Arrays.asList(new String[] {
            "ASC"
        })));
        tableinfo = new androidx.room.util.TableInfo("purchases", hashmap, hashset, hashset1);
        tableinfo1 = androidx.room.util.TableInfo.read(supportSQLiteDatabase, "purchases");
        if (!tableinfo.equals(tableinfo1)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, (new StringBuilder("purchases(com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchaseEntity).\n Expected:\n")).append(tableinfo).append("\n").append(" Found:\n").append(tableinfo1).toString());
        }
        hashmap = new HashMap(8);
        hashmap.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
        // The default is the SQL literal '' with its quotes, matching the DEFAULT clause in
        // createAllTables; any other text fails validation.
        hashmap.put("session_id", new androidx.room.util.TableInfo.Column("session_id", "TEXT", true, 0, "''", 1));
        hashmap.put("date", new androidx.room.util.TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        hashmap.put("placement_id", new androidx.room.util.TableInfo.Column("placement_id", "TEXT", true, 0, null, 1));
        hashmap.put("ad_type", new androidx.room.util.TableInfo.Column("ad_type", "TEXT", true, 0, null, 1));
        hashmap.put("ecpm", new androidx.room.util.TableInfo.Column("ecpm", "REAL", true, 0, null, 1));
        hashmap.put("ad_space", new androidx.room.util.TableInfo.Column("ad_space", "TEXT", false, 0, null, 1));
        hashmap.put("duration", new androidx.room.util.TableInfo.Column("duration", "INTEGER", false, 0, null, 1));
        hashset = new HashSet(0);
        hashset1 = new HashSet(1);
        hashset1.add(new androidx.room.util.TableInfo.Index("index_impressions_date", false, Arrays.asList(new String[] {
            "date"
        }), Arrays.asList(new String[] {
            "ASC"
        })));
        tableinfo = new androidx.room.util.TableInfo("impressions", hashmap, hashset, hashset1);
        tableinfo1 = androidx.room.util.TableInfo.read(supportSQLiteDatabase, "impressions");
        if (!tableinfo.equals(tableinfo1)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, (new StringBuilder("impressions(com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionEntity).\n Expected:\n")).append(tableinfo).append("\n").append(" Found:\n").append(tableinfo1).toString());
        } else {
            // Reached only when all three tables match; a valid result carries no message.
            return new androidx.room.RoomOpenHelper.ValidationResult(true, null);
        }
    }
}
