/*
 * Room open-helper delegate for schema version 5 with two tables, waterfall_results and
 * impression_details. createAllTables builds both tables and stores the schema identity hash.
 * dropAllTables removes them and notifies the destructive-migration callbacks. onOpen attaches the
 * opened database to XMediatorDatabase_Impl and starts invalidation tracking before running the
 * open callbacks. onValidateSchema compares the expected layout of each table with what is on
 * disk. The DDL in createAllTables and the column definitions in onValidateSchema must describe
 * the same tables, or validation fails.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class RoomSchemaDelegate extends RoomOpenHelper.Delegate {
    public final XMediatorDatabase_Impl database;

    public RoomSchemaDelegate(final XMediatorDatabase_Impl database) {
        // 5 is the schema version that Room compares with the stored version to decide whether a
        // migration is needed.
        super(5);
        this.database = database;
    }

    @Override
    public void createAllTables(final SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes a repeated call leave existing tables and data untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `waterfall_results` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ad_unit` TEXT NOT NULL, `ad_type` TEXT NOT NULL, `network` TEXT NOT NULL, `session_counter` INTEGER NOT NULL, `ecpm` REAL NOT NULL, `latency` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `impression_details` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ad_unit` TEXT NOT NULL, `session_counter` INTEGER NOT NULL, `time_to_show` INTEGER NOT NULL, `ad_type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room keeps the schema identity hash in row 42 and checks it on open, so this value must
        // change whenever the tables change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8076848e50679fe2826e679ee79c8698')");
    }

    @Override
    public void dropAllTables(final SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `waterfall_results`");
        _db.execSQL("DROP TABLE IF EXISTS `impression_details`");
        // The callback list may be null; each callback is told that the data was wiped.
        final List<? extends RoomDatabase.Callback> _callbacks = XMediatorDatabase_Impl.callbacksForDestructiveMigration(database);
        if (_callbacks != null) {
            for (final RoomDatabase.Callback _callback : _callbacks) {
                _callback.onDestructiveMigration(_db);
            }
        }
    }

    @Override
    public void onCreate(final SupportSQLiteDatabase _db) {
        // Creation callbacks run after Room has created the tables.
        final List<? extends RoomDatabase.Callback> _callbacks = XMediatorDatabase_Impl.callbacksForCreate(database);
        if (_callbacks != null) {
            for (final RoomDatabase.Callback _callback : _callbacks) {
                _callback.onCreate(_db);
            }
        }
    }

    @Override
    public void onOpen(final SupportSQLiteDatabase _db) {
        // The database is attached and invalidation tracking is started before user callbacks run,
        // so those callbacks see a ready database.
        XMediatorDatabase_Impl.setDatabase(database, _db);
        XMediatorDatabase_Impl.initInvalidationTracker(database, _db);
        final List<? extends RoomDatabase.Callback> _callbacks = XMediatorDatabase_Impl.callbacksForOpen(database);
        if (_callbacks != null) {
            for (final RoomDatabase.Callback _callback : _callbacks) {
                _callback.onOpen(_db);
            }
        }
    }

    @Override
    public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // Room's full-text-search sync triggers are removed before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
    }

    /**
     * No work is needed after a migration.
     */
    @Override
    public void onPostMigrate(final SupportSQLiteDatabase _db) {
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(
            final SupportSQLiteDatabase _db) {
        // The capacity of 8 matches the eight columns defined below.
        final HashMap<String, TableInfo.Column> _columnsWaterfallResults = new HashMap<String, TableInfo.Column>(8);
        // Arguments are the name, the type affinity, not-null true, primary-key position 1 (0
        // means the column is not in the key), and no default value.
        _columnsWaterfallResults.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaterfallResults.put("ad_unit", new TableInfo.Column("ad_unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaterfallResults.put("ad_type", new TableInfo.Column("ad_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaterfallResults.put("network", new TableInfo.Column("network", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaterfallResults.put("session_counter", new TableInfo.Column("session_counter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaterfallResults.put("ecpm", new TableInfo.Column("ecpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaterfallResults.put("latency", new TableInfo.Column("latency", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaterfallResults.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected, so any that exist on disk make the comparison
        // fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysWaterfallResults = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWaterfallResults = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWaterfallResults = new TableInfo("waterfall_results", _columnsWaterfallResults, _foreignKeysWaterfallResults, _indicesWaterfallResults);
        // TableInfo.read loads the live table's columns, keys and indices from SQLite.
        final TableInfo _existingWaterfallResults = TableInfo.read(_db, "waterfall_results");
        // Validation stops at the first table that differs and reports both the expected and the
        // found layout.
        if (!_infoWaterfallResults.equals(_existingWaterfallResults)) {
        return new RoomOpenHelper.ValidationResult(false, "waterfall_results(com.drabenex.xmediator.core.infrastructure.room.WaterfallResultEntity).\n"
                + " Expected:\n" + _infoWaterfallResults + "\n"
                + " Found:\n" + _existingWaterfallResults);
        }
        final HashMap<String, TableInfo.Column> _columnsImpressionDetails = new HashMap<String, TableInfo.Column>(6);
        _columnsImpressionDetails.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionDetails.put("ad_unit", new TableInfo.Column("ad_unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionDetails.put("session_counter", new TableInfo.Column("session_counter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionDetails.put("time_to_show", new TableInfo.Column("time_to_show", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionDetails.put("ad_type", new TableInfo.Column("ad_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImpressionDetails.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImpressionDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImpressionDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImpressionDetails = new TableInfo("impression_details", _columnsImpressionDetails, _foreignKeysImpressionDetails, _indicesImpressionDetails);
        final TableInfo _existingImpressionDetails = TableInfo.read(_db, "impression_details");
        if (!_infoImpressionDetails.equals(_existingImpressionDetails)) {
            return new RoomOpenHelper.ValidationResult(false, "impression_details(com.drabenex.xmediator.core.infrastructure.room.ImpressionDetailsEntity).\n"
                    + " Expected:\n" + _infoImpressionDetails + "\n"
                    + " Found:\n" + _existingImpressionDetails);
        }
        // Reached only when both tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
