/*
 * Supplies Room's runtime side of the session stats database. createOpenHelper ties the schema
 * helper to SQLite, createInvalidationTracker names the three tables that observers can watch,
 * clearAllTables empties them, and each DAO getter builds its DAO once and then returns the same
 * instance. The static accessors let SessionStatsOpenHelper, which createOpenHelper constructs
 * with this instance, set the open database and start the tracker, because RoomDatabase keeps that
 * state protected. The table names in the tracker and in clearAllTables must match the tables the
 * helper creates.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.weldedor.android.xmediator.core.internal.ImpressionsDatabase;
import com.weldedor.android.xmediator.core.internal.ListenerMarker;
import com.weldedor.android.xmediator.core.internal.RoomDatabaseProvider;
import com.weldedor.android.xmediator.core.internal.SessionStatsDaoImpl;
import com.weldedor.android.xmediator.core.internal.SessionStatsDaos;
import com.weldedor.android.xmediator.core.internal.SessionStatsDatabase2;
import com.weldedor.android.xmediator.core.internal.SessionStatsOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Room implementation of SessionStatsDatabase, assembled from the open helper delegate and the
 * three DAO implementations; Room finds it by name.
 */
public final class SessionStatsDatabase_Impl extends SessionStatsDatabase {
    /**
     * Volatile, like the two fields below, so a thread that reads it without the lock sees a fully
     * built DAO.
     */
    private volatile SessionStatsDaoImpl sessionStatsDao;

    private volatile SessionStatsDaos purchaseDao;

    private volatile RoomDatabaseProvider impressionDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // RoomOpenHelper takes the delegate and this identity hash, and the factory from the
        // configuration builds the helper over the file named by config.name.
        final SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, new SessionStatsOpenHelper(this), "f68ecef7fc4f64e161cd87fb61ab1528");
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps declare no shadow tables and no views; only the three named tables
        // can be observed.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "segmentation_session_stats", "purchases", "impressions");
    }

    @Override
    public void clearAllTables() {
        // Fails when called on the main thread unless Room allows main-thread queries, because the
        // work below blocks.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // One transaction, so the three deletes either all take effect or are all rolled back.
            super.beginTransaction();
            db.execSQL("DELETE FROM `segmentation_session_stats`");
            db.execSQL("DELETE FROM `purchases`");
            db.execSQL("DELETE FROM `impressions`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a delete threw; without setTransactionSuccessful, ending the
            // transaction rolls it back.
            super.endTransaction();
            // Forces the write-ahead log into the main file; the cursor is closed at once because
            // only the side effect matters.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller holds an
            // outer one.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SessionStatsDatabase2 sessionStatsDao() {
        // Checked once without the lock and again inside it, so two threads racing here still
        // build only one DAO; the other two getters follow the same pattern.
        if (sessionStatsDao == null) {
            synchronized (this) {
                if (sessionStatsDao == null) {
                    sessionStatsDao = new SessionStatsDaoImpl(this);
                }
            }
        }
        return sessionStatsDao;
    }

    @Override
    public ListenerMarker purchaseDao() {
        if (purchaseDao == null) {
            synchronized (this) {
                if (purchaseDao == null) {
                    purchaseDao = new SessionStatsDaos(this);
                }
            }
        }
        return purchaseDao;
    }

    @Override
    public ImpressionsDatabase impressionDao() {
        if (impressionDao == null) {
            synchronized (this) {
                if (impressionDao == null) {
                    impressionDao = new RoomDatabaseProvider(this);
                }
            }
        }
        return impressionDao;
    }

    // Accessors through which SessionStatsOpenHelper reaches the protected RoomDatabase state.

    public static List<? extends RoomDatabase.Callback> getCreateCallbacks(SessionStatsDatabase_Impl db) {
        // All three callback accessors hand back the same list, and the caller chooses which
        // callback method to invoke on it.
        return db.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> getOpenCallbacks(SessionStatsDatabase_Impl db) {
        return db.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> getDropCallbacks(SessionStatsDatabase_Impl db) {
        return db.mCallbacks;
    }

    public static void setDatabase(SessionStatsDatabase_Impl db, SupportSQLiteDatabase database) {
        // The open database assigned here is the one that RoomDatabase's own methods then work on.
        db.mDatabase = database;
    }

    public static void initInvalidationTracker(SessionStatsDatabase_Impl db, SupportSQLiteDatabase database) {
        // Starts the invalidation tracker on the database that was just opened, so table observers
        // begin to be told of changes.
        db.internalInitInvalidationTracker(database);
    }
}
