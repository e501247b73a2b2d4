package com.weldedor.android.xmediator.core.internal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;

/**
 * Each statement adapter is built once and reused; callers acquire a statement and must release it
 * after use.
 */
public final class SessionStatsDaoImpl implements SessionStatsDatabase2 {

    @NotNull
    public final RoomDatabase database;

    @NotNull
    public final SegmentationSessionStatsInsertAdapter sessionInsertAdapter;

    @NotNull
    public final CampaignInsertAdapter campaignAdapter;

    @NotNull
    public final SpendInsertAdapter spendAdapter;

    @NotNull
    public final UpdateSegmentationSessionStatsStatement updateSessionTimeStatement;

    @NotNull
    public final SessionStatsUpdateStatement timespanAdapter;

    @NotNull
    public final SegmentationStatsUpdateStatement impressionAdapter;

    @NotNull
    public final UpdateBanStatsStatement deleteStatsAdapter;

    @NotNull
    public final RewardedSessionUpdateStatement metricAdapter;

    @NotNull
    public final IttSessionUpdateStatement eventAdapter;

    @NotNull
    public final UpdateNativeImpressionStatement counterAdapter;
    
    public SessionStatsDaoImpl(@NotNull SessionStatsDatabase database) {
        this.database = database;
        this.sessionInsertAdapter = new SegmentationSessionStatsInsertAdapter(database);
        this.updateSessionTimeStatement = new UpdateSegmentationSessionStatsStatement(database);
        this.deleteStatsAdapter = new UpdateBanStatsStatement(database);
        this.campaignAdapter = new CampaignInsertAdapter(database);
        this.spendAdapter = new SpendInsertAdapter(database);
        this.impressionAdapter = new SegmentationStatsUpdateStatement(database);
        this.eventAdapter = new IttSessionUpdateStatement(database);
        this.metricAdapter = new RewardedSessionUpdateStatement(database);
        this.timespanAdapter = new SessionStatsUpdateStatement(database);
        this.counterAdapter = new UpdateNativeImpressionStatement(database);
    }
    
    /**
     * Bind order must match the statement's placeholders: impression time first, then session id,
     * then the session string.
     */
    public final void updateSessionTime(@NotNull String session, long impressionTo, long sessionId) {
        // Room rejects this blocking call inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.updateSessionTimeStatement.acquire();
        statement.bindLong(1, impressionTo);
        statement.bindLong(2, sessionId);
        statement.bindString(3, session);
        // The inner finally ends the transaction even when the update throws, and without
        // setTransactionSuccessful it rolls back. The outer finally returns the statement to the
        // adapter in all cases.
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
        return CoroutinesRoom.execute(database, true, new InsertTransaction(this, entity), $completion);
    }

    public Object setBannerImpression(double ecpm, String sessionId, Continuation $completion) {
        return CoroutinesRoom.execute(database, true, new UpdateValueCallable3(this, ecpm, sessionId), $completion);
    }

    public Object setRewardedImpression(double ecpm, String sessionId, Continuation $completion) {
        return CoroutinesRoom.execute(database, true, new UpdateValueCallable(this, ecpm, sessionId), $completion);
    }

    public Object setAppOpenImpression(double ecpm, String sessionId, Continuation $completion) {
        return CoroutinesRoom.execute(database, true, new SetValueUpdateTask(this, ecpm, sessionId), $completion);
    }

    public Object setNativeImpression(double ecpm, String sessionId, Continuation $completion) {
        return CoroutinesRoom.execute(database, true, new UpdateValueCallable2(this, ecpm, sessionId), $completion);
    }

    public Object setAppOpenClose(long duration, String sessionId, Continuation $completion) {
        return CoroutinesRoom.execute(database, true, new SessionTimespanUpdate(this, duration, sessionId), $completion);
    }
}
