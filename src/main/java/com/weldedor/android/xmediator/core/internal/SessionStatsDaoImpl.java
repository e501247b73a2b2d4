/*
 * Reads and writes per-session segmentation statistics through Room. Each kind of write has its
 * own shared statement object, created once in the constructor and then acquired, bound and
 * released on each call. updateSessionTime runs its statement directly on the caller's thread. The
 * continuation-taking methods hand a callable to CoroutinesRoom.execute, inside a transaction for
 * writes and without one, cancellable, for reads. The three report queries share one aggregate
 * SELECT and differ only in their WHERE clause.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SessionStatsDaoImpl implements SessionStatsDatabase2 {

    @NotNull
    public final RoomDatabase database;

    @NotNull
    public final SegmentationSessionStatsInsertAdapter sessionInsertAdapter;

    @NotNull
    public final InterstitialImpressionStatement interstitialImpressionStatement;

    @NotNull
    public final RewardedImpressionStatement rewardedImpressionStatement;

    @NotNull
    public final UpdateSegmentationSessionStatsStatement updateSessionTimeStatement;

    @NotNull
    public final AppOpenCloseStatement appOpenCloseStatement;

    @NotNull
    public final AppOpenImpressionStatement appOpenImpressionStatement;

    @NotNull
    public final UpdateBanStatsStatement bannerImpressionStatement;

    @NotNull
    public final RewardedSessionUpdateStatement rewardedCloseStatement;

    @NotNull
    public final IttSessionUpdateStatement interstitialCloseStatement;

    @NotNull
    public final UpdateNativeImpressionStatement nativeImpressionStatement;
    
    /**
     * Every statement wraps the same database, and each field keeps one instance for the DAO's
     * lifetime.
     */
    public SessionStatsDaoImpl(@NotNull SessionStatsDatabase database) {
        this.database = database;
        this.sessionInsertAdapter = new SegmentationSessionStatsInsertAdapter(database);
        this.updateSessionTimeStatement = new UpdateSegmentationSessionStatsStatement(database);
        this.bannerImpressionStatement = new UpdateBanStatsStatement(database);
        this.interstitialImpressionStatement = new InterstitialImpressionStatement(database);
        this.rewardedImpressionStatement = new RewardedImpressionStatement(database);
        this.appOpenImpressionStatement = new AppOpenImpressionStatement(database);
        this.interstitialCloseStatement = new IttSessionUpdateStatement(database);
        this.rewardedCloseStatement = new RewardedSessionUpdateStatement(database);
        this.appOpenCloseStatement = new AppOpenCloseStatement(database);
        this.nativeImpressionStatement = new UpdateNativeImpressionStatement(database);
    }
    
    public final void updateSessionTime(@NotNull String session, long impressionTo, long sessionId) {
        // Room consistency check made before a blocking database call; it throws when the calling
        // context conflicts with a suspending transaction.
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.updateSessionTimeStatement.acquire();
        // Placeholders are filled in order, impressionTo as 1, sessionId as 2 and session as 3;
        // the statement's SQL fixes what each one means.
        statement.bindLong(1, impressionTo);
        statement.bindLong(2, sessionId);
        statement.bindString(3, session);
        // The statement is released in the outer finally and the transaction ended in the inner
        // one, so both happen even on failure; without setTransactionSuccessful, an exception
        // rolls the update back.
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            this.updateSessionTimeStatement.release(statement);
        }
    }

    public Object insertSession(SessionStatsEntity entity, Continuation $completion) {
        // The true flag runs the insert callable inside a transaction; the return value is either
        // the result or the coroutine suspension marker.
        return CoroutinesRoom.execute(database, true, new InsertTransaction(this, entity), $completion);
    }

    public Object setBannerImpression(double ecpm, String sessionId, Continuation $completion) {
        return CoroutinesRoom.execute(database, true, new BannerImpressionUpdate(this, ecpm, sessionId), $completion);
    }

    public Object setRewardedImpression(double ecpm, String sessionId, Continuation $completion) {
        return CoroutinesRoom.execute(database, true, new RewardedImpressionUpdate(this, ecpm, sessionId), $completion);
    }

    public Object setAppOpenImpression(double ecpm, String sessionId, Continuation $completion) {
        return CoroutinesRoom.execute(database, true, new AppOpenImpressionUpdate(this, ecpm, sessionId), $completion);
    }

    public Object setNativeImpression(double ecpm, String sessionId, Continuation $completion) {
        return CoroutinesRoom.execute(database, true, new NativeImpressionUpdate(this, ecpm, sessionId), $completion);
    }

    public Object setAppOpenClose(long duration, String sessionId, Continuation $completion) {
        return CoroutinesRoom.execute(database, true, new AppOpenCloseUpdate(this, duration, sessionId), $completion);
    }

    public Object setInterstitialImpression(double ecpm, String sessionId, Continuation $completion) {
        // These three writes share the private update helper instead of a dedicated callable
        // class.
        return CoroutinesRoom.execute(database, true, () -> update(interstitialImpressionStatement, ecpm, sessionId), $completion);
    }

    public Object setInterstitialClose(long duration, String sessionId, Continuation $completion) {
        return CoroutinesRoom.execute(database, true, () -> update(interstitialCloseStatement, duration, sessionId), $completion);
    }

    public Object setRewardedClose(long duration, String sessionId, Continuation $completion) {
        return CoroutinesRoom.execute(database, true, () -> update(rewardedCloseStatement, duration, sessionId), $completion);
    }

    /** Runs [statement] bound with [value] (a double eCPM or a long duration), then the session id, in a transaction. */
    private Unit update(SharedSQLiteStatement statement, Object value, String sessionId) {
        SupportSQLiteStatement bound = statement.acquire();
        // The value must be a Double or a Long: eCPM callers pass a double that boxes to Double,
        // and duration callers pass a long that boxes to Long. Example: setRewardedClose(1500,
        // "s1") binds 1500 with bindLong, then "s1".
        if (value instanceof Double) bound.bindDouble(1, (Double) value); else bound.bindLong(1, (Long) value);
        bound.bindString(2, sessionId);
        try {
            database.beginTransaction();
            try {
                bound.executeUpdateDelete();
                database.setTransactionSuccessful();
                // Returning inside the try still runs both finally blocks, so the transaction ends
                // and the statement is released.
                return Unit.INSTANCE;
            } finally {
                database.endTransaction();
            }
        } finally {
            statement.release(bound);
        }
    }

    /** The 19 columns of SessionStatsReportEntity, in its order: the sessions' count and times, then per ad type. */
    private static final String REPORT = "SELECT COUNT(*), IFNULL(SUM(active_duration), 0), IFNULL(SUM(total_duration), 0),"
        + " IFNULL(SUM(ban_imps), 0), IFNULL(SUM(itt_imps), 0), IFNULL(SUM(rew_imps), 0), IFNULL(SUM(apo_imps), 0), IFNULL(SUM(nat_imps), 0),"
        + " IFNULL(SUM(sum_ban_ecpm), 0), IFNULL(SUM(sum_itt_ecpm), 0), IFNULL(SUM(sum_rew_ecpm), 0), IFNULL(SUM(sum_apo_ecpm), 0), IFNULL(SUM(sum_nat_ecpm), 0),"
        + " IFNULL(SUM(itt_closes), 0), IFNULL(SUM(rew_closes), 0), IFNULL(SUM(apo_closes), 0),"
        + " IFNULL(SUM(sum_itt_duration), 0), IFNULL(SUM(sum_rew_duration), 0), IFNULL(SUM(sum_apo_duration), 0) FROM segmentation_session_stats";

    public Object sessionStatsForPeriod(long from, long to, Continuation $completion) {
        // BETWEEN includes both ends, so from 100 and to 200 counts sessions started at 100 and at
        // 200. An aggregate without GROUP BY yields one row even with no match, with a count of 0
        // and every IFNULL sum at 0.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(REPORT + " WHERE started_at BETWEEN ? AND ?", 2);
        query.bindLong(1, from);
        query.bindLong(2, to);
        // Reads pass false for no transaction, plus a cancellation signal so the query can stop
        // when the coroutine is cancelled.
        return CoroutinesRoom.execute(database, false, DBUtil.createCancellationSignal(), new ReportForPeriodCallable(this, query), $completion);
    }

    public Object sessionStatsForSession(String sessionId, Continuation $completion) {
        // The same aggregate restricted to one session id, so the count is 0 or the number of rows
        // with that id.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(REPORT + " WHERE session_id = ?", 1);
        query.bindString(1, sessionId);
        return CoroutinesRoom.execute(database, false, DBUtil.createCancellationSignal(), new SessionStatsReportQuery(this, query), $completion);
    }

    public Object lifetimeSessionStats(Continuation $completion) {
        // No filter and no arguments: the totals cover every stored session.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(REPORT, 0);
        return CoroutinesRoom.execute(database, false, DBUtil.createCancellationSignal(), new SessionStatsReportQuery2(this, query), $completion);
    }

    public Object lastSessionIds(String excludeId, int limit, Continuation $completion) {
        // Newest sessions come first and excludeId is skipped; a limit of 3 returns at most three
        // ids.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
            "SELECT session_id FROM segmentation_session_stats WHERE session_id != ? ORDER BY started_at DESC LIMIT ?", 2);
        query.bindString(1, excludeId);
        query.bindLong(2, limit);
        return CoroutinesRoom.execute(database, false, DBUtil.createCancellationSignal(), new StringListQuery(this, query), $completion);
    }
}
