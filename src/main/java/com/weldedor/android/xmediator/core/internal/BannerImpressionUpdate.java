/*
 * Applies one banner impression update to the session stats database as a Callable whose result is
 * Unit. The DAO owns the reusable statement adapter and the database. call borrows the statement,
 * binds the daily impressions as a double and the network name as a string, and runs the update in
 * its own transaction.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Runs the session stats statement bound with daily impressions and network name inside one
 * transaction.
 */
public final class BannerImpressionUpdate implements Callable {
    public final SessionStatsDaoImpl dao;
    public final double dailyImpressions;
    public final String networkName;

    public BannerImpressionUpdate(SessionStatsDaoImpl dao, double dailyImpressions, String networkName) {
        this.dao = dao;
        this.dailyImpressions = dailyImpressions;
        this.networkName = networkName;
    }

    @Override // java.util.concurrent.Callable
    public Object call() {
        SupportSQLiteStatement statement = this.dao.bannerImpressionStatement.acquire();
        statement.bindDouble(1, this.dailyImpressions);
        statement.bindString(2, this.networkName);
        try {
            // The transaction always ends, committing only when the update returned normally.
            this.dao.database.beginTransaction();
            try {
                // The row count is dropped, so an update that matches no row still commits and
                // returns Unit.
                statement.executeUpdateDelete();
                this.dao.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                this.dao.database.endTransaction();
            }
        } finally {
            // The statement is always released back to the adapter, even when the update throws.
            this.dao.bannerImpressionStatement.release(statement);
        }
    }
}
