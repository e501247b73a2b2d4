/*
 * Room data access for the waterfall_results table, built on one database. Each query method
 * acquires a RoomSQLiteQuery, binds its arguments by one-based index and runs a callable through
 * CoroutinesRoom.execute on that database. Reads run outside a transaction with a cancellation
 * signal. The insert and the two methods backed by delete callables run inside a transaction.
 * Method names do not describe the SQL, so go by each query string when calling them.
 */
package com.weldedor.android.xmediator.core.internal;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase;

import kotlin.coroutines.Continuation;

public final class WaterfallResultDao implements SessionStatsDao {
   /**
    * The database every execute call runs on.
    */
   public final RoomDatabase countForSession;
   public final WaterfallResultInsertAdapter deleteBefore;
   public final ImpressionTrimStatement updateAdapter;
   public final WaterfallResultTrimStatement deletionAdapter;

   public WaterfallResultDao(XMediatorDatabase database) {
      this.countForSession = database;
      // All three adapters bind to the same database when the DAO is built.
      this.deleteBefore = new WaterfallResultInsertAdapter(database);
      this.updateAdapter = new ImpressionTrimStatement(database);
      this.deletionAdapter = new WaterfallResultTrimStatement(database);
   }

   @Override
   public final Object deleteAll(Continuation continuation) {
      // Reads session_counter from the newest row by timestamp, at most one row, with no
      // arguments.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select session_counter from waterfall_results order by timestamp desc limit 1", 0);
      CancellationSignal signal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.countForSession, false, signal, new SingleLongQuery(this, query), continuation);
   }

   @Override
   public final Object deleteBefore(String adUnit, long timestamp, Continuation continuation) {
      // Selects eCPMs for one ad unit at or after the timestamp, oldest first. Two placeholders
      // are bound in order.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "select ecpm from waterfall_results where ad_unit = ? and timestamp >= ? order by timestamp asc",
         2
      );
      query.bindString(1, adUnit);
      query.bindLong(2, timestamp);
      CancellationSignal signal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.countForSession, false, signal, new FloatQueryCallable(this, query), continuation);
   }

   @Override
   public final Object deleteBySession(long sessionCounter, String adUnit, Continuation continuation) {
      // Counts rows matching both the session counter and the ad unit.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "select count(*) from waterfall_results where session_counter = ? and ad_unit = ?",
         2
      );
      query.bindLong(1, sessionCounter);
      query.bindString(2, adUnit);
      CancellationSignal signal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.countForSession, false, signal, new SingleLongQuery(this, query), continuation);
   }

   @Override
   public final Object findBySession(String adUnit, Continuation continuation) {
      // Reads the newest timestamp for the ad unit, at most one row.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "select timestamp from waterfall_results where ad_unit = ? order by timestamp desc limit 1",
         1
      );
      query.bindString(1, adUnit);
      CancellationSignal signal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.countForSession, false, signal, new SingleLongQuery(this, query), continuation);
   }

   @Override
   public final Object insertReport(WaterfallResultEntity result, Continuation continuation) {
      // Runs the insert callable inside a transaction, so a failure leaves no partial write.
      return CoroutinesRoom.execute(this.countForSession, true, new EntityInsertCallable(this, result), continuation);
   }

   @Override
   public final Object updateCount(String adUnit, int limit, Continuation continuation) {
      // Returns up to limit rows for the ad unit, newest first. The limit is bound as the second
      // placeholder.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "select ecpm, network, session_counter, timestamp from waterfall_results where ad_unit = ? order by timestamp desc limit ?",
         2
      );
      query.bindString(1, adUnit);
      query.bindLong(2, limit);
      CancellationSignal signal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.countForSession, false, signal, new RowListQuery(this, query), continuation);
   }

   @Override
   public final Object updateLastSeen(int count, long threshold, Continuation continuation) {
      // Runs IntDeleteTransaction in a transaction, with the threshold passed before the count.
      return CoroutinesRoom.execute(this.countForSession, true, new IntDeleteTransaction(this, threshold, count), continuation);
   }

   @Override
   public final Object updateProgress(String adUnit, long sessionCounter, int limit, Continuation continuation) {
      // Returns up to limit rows for one ad unit and session counter, oldest first.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "select ecpm, network, session_counter, timestamp from waterfall_results where ad_unit = ? and session_counter = ? order by timestamp asc limit ?",
         3
      );
      query.bindString(1, adUnit);
      query.bindLong(2, sessionCounter);
      query.bindLong(3, limit);
      CancellationSignal signal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.countForSession, false, signal, new StatsRowListQuery(this, query), continuation);
   }

   @Override
   public final Object updateTimestamp(int count, long threshold, Continuation continuation) {
      // Runs DeleteOldStatsTask in a transaction, with the threshold passed before the count.
      return CoroutinesRoom.execute(this.countForSession, true, new DeleteOldStatsTask(this, threshold, count), continuation);
   }

   @Override
   public final Object updateTotals(String adUnit, long sessionCounter, int sessionCount, Continuation continuation) {
      // Selects rows from the sessionCount sessions before sessionCounter. For example, counter 10
      // and count 3 match sessions 7, 8 and 9, while session 10 is excluded.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "select ecpm, network, session_counter, timestamp from waterfall_results where ad_unit = ? and session_counter >= (? - ?) and session_counter < ? order by timestamp asc",
         4
      );
      query.bindString(1, adUnit);
      query.bindLong(2, sessionCounter);
      query.bindLong(3, sessionCount);
      // The counter is bound twice, as the start of the range subtraction and as the exclusive
      // upper bound.
      query.bindLong(4, sessionCounter);
      CancellationSignal signal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.countForSession, false, signal, new FetchStatsCallable(this, query), continuation);
   }
}
