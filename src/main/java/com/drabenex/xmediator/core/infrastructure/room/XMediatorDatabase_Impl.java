/*
 * Applies the same Room wiring to the waterfall database's two tables. RoomSchemaDelegate creates
 * and opens the schema, the tracker and clearAllTables list the same two tables, and the single
 * DAO is built lazily.
 */
package com.drabenex.xmediator.core.infrastructure.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.weldedor.android.xmediator.core.internal.RoomSchemaDelegate;
import com.weldedor.android.xmediator.core.internal.SessionStatsDao;
import com.weldedor.android.xmediator.core.internal.WaterfallResultDao;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Room implementation of XMediatorDatabase, assembled from RoomSchemaDelegate and
 * WaterfallResultDao; Room finds it by name.
 */
public final class XMediatorDatabase_Impl extends XMediatorDatabase {
    /**
     * Volatile for the double-checked build in histogramDao, which hands this WaterfallResultDao
     * out under the SessionStatsDao type.
     */
    private volatile WaterfallResultDao histogramDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The factory from the configuration builds the helper over config.name, which
        // XMediatorDatabase.get sets to xmediator.db.
        final SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, new RoomSchemaDelegate(this), "8076848e50679fe2826e679ee79c8698");
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Listing both tables lets observers of either one hear about changes; the empty maps
        // declare no shadow tables and no views.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "waterfall_results", "impression_details");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so a failure leaves both tables as they were.
            super.beginTransaction();
            db.execSQL("DELETE FROM `waterfall_results`");
            db.execSQL("DELETE FROM `impression_details`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpoints the write-ahead log after the transaction ends; VACUUM then shrinks the
            // file unless an outer transaction is open, since VACUUM cannot run inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SessionStatsDao histogramDao() {
        // The second test inside the lock stops two racing threads from each building a DAO.
        if (histogramDao == null) {
            synchronized (this) {
                if (histogramDao == null) {
                    histogramDao = new WaterfallResultDao(this);
                }
            }
        }
        return histogramDao;
    }

    // Accessors through which RoomSchemaDelegate reaches the protected RoomDatabase state.

    public static List<? extends RoomDatabase.Callback> callbacksForCreate(XMediatorDatabase_Impl db) {
        // The create, open and destructive-migration callbacks all come from the one list, and
        // RoomSchemaDelegate chooses which method to call on them.
        return db.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> callbacksForOpen(XMediatorDatabase_Impl db) {
        return db.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> callbacksForDestructiveMigration(XMediatorDatabase_Impl db) {
        return db.mCallbacks;
    }

    public static void setDatabase(XMediatorDatabase_Impl db, SupportSQLiteDatabase database) {
        db.mDatabase = database;
    }

    public static void initInvalidationTracker(XMediatorDatabase_Impl db, SupportSQLiteDatabase database) {
        db.internalInitInvalidationTracker(database);
    }
}
