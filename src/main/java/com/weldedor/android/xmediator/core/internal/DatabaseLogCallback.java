/*
 * Room database callback that logs a debug line under SessionDbCategory.TAG when the database is
 * created, destructively migrated or opened. Each message comes from a static method passed to the
 * logger as a supplier, not as a ready string. The callbacks only log; the database handle they
 * receive is not touched.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

public final class DatabaseLogCallback extends RoomDatabase.Callback {

    public static final String createdMessage() {
        return "Created database";
    }

    public static final String destructiveMigrationMessage() {
        return "Destructive migration was triggered";
    }

    public static final String openedMessage() {
        return "Opened database";
    }

    @Override
    public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        String sessionDbCategory = SessionDbCategory.TAG;
        xMediatorLogger.debug_brL6HTI(sessionDbCategory, DatabaseLogCallback::createdMessage);
    }

    @Override
    public void onDestructiveMigration(SupportSQLiteDatabase supportSQLiteDatabase) {
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        String sessionDbCategory = SessionDbCategory.TAG;
        // Room calls this when it drops and recreates tables instead of migrating them, so the
        // stored data is gone at this point.
        xMediatorLogger.debug_brL6HTI(sessionDbCategory, DatabaseLogCallback::destructiveMigrationMessage);
    }

    @Override
    public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        String sessionDbCategory = SessionDbCategory.TAG;
        xMediatorLogger.debug_brL6HTI(sessionDbCategory, DatabaseLogCallback::openedMessage);
    }
}
