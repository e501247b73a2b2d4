/*
 * Room-backed access to an impressions table. It inserts rows, updates durations, deletes rows,
 * and answers five aggregates: count, duration sum and average, ecpm sum and average. The two
 * deletes run shared compiled statements through executeDelete inside an explicit transaction.
 * Each aggregate rebuilds the same WHERE clause at call time, because the ad_type and ad_space IN
 * lists need one placeholder per element. It then binds the arguments in the exact order the
 * placeholders appear and hands the query to a callable for that result type on a cancellable
 * read. A null scalar or a 0 flag switches that filter off.
 */
package com.weldedor.android.xmediator.core.internal;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionEntity;
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class RoomDatabaseProvider implements ImpressionsDatabase {
    /**
     * Database behind every call; executeDelete also begins and ends transactions on it directly.
     */
    public final RoomDatabase roomDatabase;
    
    public final ImpressionDeleteOlderThanStatement deleteOlderThanStatement;
    
    public final ImpressionDeleteStatement deleteStatement;
    
    public final ImpressionInsertStatement insertionAdapter;
    
    public final ImpressionDurationUpdateStatement durationUpdateStatement;

    /**
     * Only the RoomDatabase side of the SessionStatsDatabase is kept, and the four statement
     * helpers are built once here and reused by every later call.
     */
    public RoomDatabaseProvider(SessionStatsDatabase __db) {
        this.roomDatabase = __db;
        this.insertionAdapter = new ImpressionInsertStatement(__db);
        this.durationUpdateStatement = new ImpressionDurationUpdateStatement(__db);
        this.deleteOlderThanStatement = new ImpressionDeleteOlderThanStatement(__db);
        this.deleteStatement = new ImpressionDeleteStatement(__db);
    }

    public Object insertImpression(ImpressionEntity entity, Continuation $completion) {
        // The true argument is Room's inTransaction flag, so InsertImpressionCallable runs inside
        // a transaction and the result arrives through the continuation.
        return CoroutinesRoom.execute(roomDatabase, true, new InsertImpressionCallable(this, entity), $completion);
    }

    public Object updateDuration(String impressionId, long durationMs, Continuation $completion) {
        // KeyDeleteTransaction receives durationMs before impressionId, the reverse of this
        // method's parameter order, so keep that order when changing either side.
        return CoroutinesRoom.execute(roomDatabase, true, new KeyDeleteTransaction(this, durationMs, impressionId), $completion);
    }

    public Object deleteOlderThan(long timestamp, Continuation $completion) {
        // The lambda only binds timestamp to placeholder 1 of the shared statement; acquiring,
        // running, committing and releasing are left to executeDelete.
        return CoroutinesRoom.execute(roomDatabase, true, () -> executeDelete(deleteOlderThanStatement, statement -> statement.bindLong(1, timestamp)), $completion);
    }

    public Object deleteOldestByAdType(String adType, int count, Continuation $completion) {
        // adType goes to placeholder 1 and count, widened to a long, to placeholder 2, so the
        // shared statement's SQL must declare them in that order.
        return CoroutinesRoom.execute(roomDatabase, true, () -> executeDelete(deleteStatement, statement -> {
            statement.bindString(1, adType);
            statement.bindLong(2, count);
        }), $completion);
    }

    /** Runs a shared delete statement in a transaction, with the arguments bind sets. */
    private Unit executeDelete(SharedSQLiteStatement shared, java.util.function.Consumer<SupportSQLiteStatement> bind) {
        // Room's SharedSQLiteStatement returns its cached compiled statement when it is free and a
        // new one while another caller holds it; either way it has to go back through release.
        SupportSQLiteStatement statement = shared.acquire();
        bind.accept(statement);
        try {
            // Because the transaction opens inside the outer try, a failure here still reaches
            // release in the outer finally.
            roomDatabase.beginTransaction();
            try {
                statement.executeUpdateDelete();
                // Only a completed update reaches setTransactionSuccessful; if executeUpdateDelete
                // throws, endTransaction rolls the transaction back instead of committing it.
                roomDatabase.setTransactionSuccessful();
                // The row count from executeUpdateDelete is dropped; callers only receive Unit
                // through their continuation.
                return Unit.INSTANCE;
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            // Returning the statement lets the next delete reuse it, and this runs last, after the
            // transaction has ended.
            shared.release(statement);
        }
    }
    
    /**
     * Counts impressions matching the filters. sessionId, dateFrom and dateTo are each ignored
     * when null; adTypes and adSpaces are ignored when their flag argument is 0 and otherwise
     * restrict ad_type or ad_space to the listed values.
     */
    public Object countImpressions(String sessionId, Long dateFrom, Long dateTo, List adTypes, int adTypesFilterPlaceholder, List adSpaces, int adSpacesFilterPlaceholder, Continuation $completion) {
        // The SQL is assembled piece by piece because the IN lists need one placeholder per
        // element.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        SELECT COUNT(*) FROM impressions");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE (");
        // Each nullable scalar appears twice, as "? IS NULL OR column op ?", so three optional
        // values need six placeholders, and the code below binds the same value into both slots.
        _stringBuilder.append("?");
        StringAppender.appendAll(_stringBuilder, " IS NULL OR session_id = ", "?", ")", "\n");
        StringAppender.appendAll(_stringBuilder, "        AND (", "?", " IS NULL OR date >= ", "?");
        StringAppender.appendAll(_stringBuilder, ")", "\n", "        AND (", "?");
        StringAppender.appendAll(_stringBuilder, " IS NULL OR date <= ", "?", ")", "\n");
        _stringBuilder.append("        AND (CASE WHEN ");
        _stringBuilder.append("?");
        // With the flag bound to 0 the CASE yields 1 and the ad_type test is skipped; any other
        // value lets a row through only if its ad_type is in the list.
        _stringBuilder.append(" = 0 THEN 1 ELSE ad_type IN (");
        final int _inputSize = adTypes.size();
        // appendPlaceholders writes one comma-separated "?" per element, for example "?,?" for two
        // ad types; an empty list writes nothing between the parentheses.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") END)");
        _stringBuilder.append("\n");
        _stringBuilder.append("        AND (CASE WHEN ");
        _stringBuilder.append("?");
        _stringBuilder.append(" = 0 THEN 1 ELSE ad_space IN (");
        final int _inputSize_1 = adSpaces.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") END)");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ");
        // The text is rebuilt on every call because its placeholder count depends on both list
        // sizes.
        final String _sql = _stringBuilder.toString();
        // Six placeholders for the three scalar filters, two for the list flags, plus one per list
        // element. Example: 2 ad types and 3 ad spaces give 6 + 2 + 2 + 3 = 13.
        final int _argCount = 6 + _inputSize + 2 + _inputSize_1;
        // The query object is taken from Room's RoomSQLiteQuery pool, sized for exactly _argCount
        // arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Indexes 1 and 2 both get sessionId; when it is null both are NULL, the IS NULL test is
        // true, and the session clause passes every row.
        if (sessionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sessionId);
        }
        _argIndex = 2;
        if (sessionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sessionId);
        }
        _argIndex = 3;
        // dateFrom fills indexes 3 and 4 for the lower bound and dateTo fills 5 and 6 for the
        // upper bound; both bounds are inclusive, and a null leaves that side of the range open.
        if (dateFrom == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateFrom);
        }
        _argIndex = 4;
        if (dateFrom == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateFrom);
        }
        _argIndex = 5;
        if (dateTo == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateTo);
        }
        _argIndex = 6;
        if (dateTo == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateTo);
        }
        _argIndex = 7;
        // Index 7 is always the ad_type flag, bound ahead of the list it controls, matching the
        // CASE WHEN ? order in the SQL.
        _statement.bindLong(_argIndex, adTypesFilterPlaceholder);
        _argIndex = 8;
        // Ad types take indexes 8 through 7 + adTypes.size() in list order; with two types these
        // are 8 and 9.
        for (String _item : (List<String>) adTypes) {
            _statement.bindString(_argIndex, _item);
            _argIndex++;
        }
        // The ad_space flag comes right after the last ad type: with two ad types it sits at index
        // 10 and the ad spaces start at 11, so three spaces end at 13, equal to _argCount.
        _argIndex = 8 + _inputSize;
        _statement.bindLong(_argIndex, adSpacesFilterPlaceholder);
        _argIndex = 8 + _inputSize + 1;
        for (String _item_1 : (List<String>) adSpaces) {
            _statement.bindString(_argIndex, _item_1);
            _argIndex++;
        }
        // false means the read needs no transaction; the cancellation signal lets Room stop the
        // query if the calling coroutine is cancelled.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // IntQueryCallable receives this provider and the fully bound query and yields the count
        // through the continuation.
        return CoroutinesRoom.execute(roomDatabase, false, _cancellationSignal, new IntQueryCallable(RoomDatabaseProvider.this, _statement), $completion);
    }

    /**
     * Uses the same filters, SQL layout and argument indexes as countImpressions; only the
     * selected expression and the result callable differ.
     */
    public Object sumDuration(String sessionId, Long dateFrom, Long dateTo, List adTypes, int adTypesFilterPlaceholder, List adSpaces, int adSpacesFilterPlaceholder, Continuation $completion) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        // SUM over no matching rows is NULL in SQL, so COALESCE turns an empty match into 0.
        _stringBuilder.append("        SELECT COALESCE(SUM(duration), 0) FROM impressions");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE (");
        _stringBuilder.append("?");
        StringAppender.appendAll(_stringBuilder, " IS NULL OR session_id = ", "?", ")", "\n");
        StringAppender.appendAll(_stringBuilder, "        AND (", "?", " IS NULL OR date >= ", "?");
        StringAppender.appendAll(_stringBuilder, ")", "\n", "        AND (", "?");
        StringAppender.appendAll(_stringBuilder, " IS NULL OR date <= ", "?", ")", "\n");
        _stringBuilder.append("        AND (CASE WHEN ");
        _stringBuilder.append("?");
        _stringBuilder.append(" = 0 THEN 1 ELSE ad_type IN (");
        final int _inputSize = adTypes.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") END)");
        _stringBuilder.append("\n");
        _stringBuilder.append("        AND (CASE WHEN ");
        _stringBuilder.append("?");
        _stringBuilder.append(" = 0 THEN 1 ELSE ad_space IN (");
        final int _inputSize_1 = adSpaces.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") END)");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ");
        final String _sql = _stringBuilder.toString();
        // Example: with no ad types and no ad spaces this is 6 + 0 + 2 + 0 = 8 placeholders, with
        // the two flags at indexes 7 and 8.
        final int _argCount = 6 + _inputSize + 2 + _inputSize_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        if (sessionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sessionId);
        }
        _argIndex = 2;
        if (sessionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sessionId);
        }
        _argIndex = 3;
        if (dateFrom == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateFrom);
        }
        _argIndex = 4;
        if (dateFrom == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateFrom);
        }
        _argIndex = 5;
        if (dateTo == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateTo);
        }
        _argIndex = 6;
        if (dateTo == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateTo);
        }
        _argIndex = 7;
        _statement.bindLong(_argIndex, adTypesFilterPlaceholder);
        _argIndex = 8;
        for (String _item : (List<String>) adTypes) {
            _statement.bindString(_argIndex, _item);
            _argIndex++;
        }
        // Derived from _inputSize rather than from the loop counter; the two agree because the
        // loop advances once per ad type.
        _argIndex = 8 + _inputSize;
        _statement.bindLong(_argIndex, adSpacesFilterPlaceholder);
        _argIndex = 8 + _inputSize + 1;
        for (String _item_1 : (List<String>) adSpaces) {
            _statement.bindString(_argIndex, _item_1);
            _argIndex++;
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // RoomLongQueryCallable receives the bound statement and yields the duration total.
        return CoroutinesRoom.execute(roomDatabase, false, _cancellationSignal, new RoomLongQueryCallable(RoomDatabaseProvider.this, _statement), $completion);
    }

    /**
     * Totals the ecpm column over rows matching the shared filter set, binding the arguments in
     * the same order as the other aggregates.
     */
    public Object sumEcpm(String sessionId, Long dateFrom, Long dateTo, List adTypes, int adTypesFilterPlaceholder, List adSpaces, int adSpacesFilterPlaceholder, Continuation $completion) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        // The 0.0 default keeps an empty match a real number; with ecpm values 1.5 and 2.25 the
        // result is 3.75.
        _stringBuilder.append("        SELECT COALESCE(SUM(ecpm), 0.0) FROM impressions");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE (");
        _stringBuilder.append("?");
        StringAppender.appendAll(_stringBuilder, " IS NULL OR session_id = ", "?", ")", "\n");
        StringAppender.appendAll(_stringBuilder, "        AND (", "?", " IS NULL OR date >= ", "?");
        StringAppender.appendAll(_stringBuilder, ")", "\n", "        AND (", "?");
        StringAppender.appendAll(_stringBuilder, " IS NULL OR date <= ", "?", ")", "\n");
        _stringBuilder.append("        AND (CASE WHEN ");
        _stringBuilder.append("?");
        _stringBuilder.append(" = 0 THEN 1 ELSE ad_type IN (");
        final int _inputSize = adTypes.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") END)");
        _stringBuilder.append("\n");
        _stringBuilder.append("        AND (CASE WHEN ");
        _stringBuilder.append("?");
        _stringBuilder.append(" = 0 THEN 1 ELSE ad_space IN (");
        final int _inputSize_1 = adSpaces.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") END)");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ");
        final String _sql = _stringBuilder.toString();
        // Must match the placeholders written into the SQL above, so a change to the WHERE text
        // means changing this sum and the index arithmetic together.
        final int _argCount = 6 + _inputSize + 2 + _inputSize_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        if (sessionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sessionId);
        }
        _argIndex = 2;
        if (sessionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sessionId);
        }
        _argIndex = 3;
        if (dateFrom == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateFrom);
        }
        _argIndex = 4;
        if (dateFrom == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateFrom);
        }
        _argIndex = 5;
        if (dateTo == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateTo);
        }
        _argIndex = 6;
        if (dateTo == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateTo);
        }
        _argIndex = 7;
        // The flag is bound as a long and the SQL only compares it with 0, so any non-zero value
        // turns the ad_type filter on.
        _statement.bindLong(_argIndex, adTypesFilterPlaceholder);
        _argIndex = 8;
        for (String _item : (List<String>) adTypes) {
            _statement.bindString(_argIndex, _item);
            _argIndex++;
        }
        _argIndex = 8 + _inputSize;
        _statement.bindLong(_argIndex, adSpacesFilterPlaceholder);
        _argIndex = 8 + _inputSize + 1;
        for (String _item_1 : (List<String>) adSpaces) {
            _statement.bindString(_argIndex, _item_1);
            _argIndex++;
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // ReportDoubleQuery receives the bound statement and yields the ecpm total.
        return CoroutinesRoom.execute(roomDatabase, false, _cancellationSignal, new ReportDoubleQuery(RoomDatabaseProvider.this, _statement), $completion);
    }

    /**
     * Averages duration over matching rows, with the same filters and argument order as
     * countImpressions.
     */
    public Object avgDuration(String sessionId, Long dateFrom, Long dateTo, List adTypes, int adTypesFilterPlaceholder, List adSpaces, int adSpacesFilterPlaceholder, Continuation $completion) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        // AVG returns NULL when nothing matches, so COALESCE substitutes 0.0; the average is
        // fractional, so durations 100, 200 and 400 give 233.33.
        _stringBuilder.append("        SELECT COALESCE(AVG(duration), 0.0) FROM impressions");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE (");
        _stringBuilder.append("?");
        StringAppender.appendAll(_stringBuilder, " IS NULL OR session_id = ", "?", ")", "\n");
        StringAppender.appendAll(_stringBuilder, "        AND (", "?", " IS NULL OR date >= ", "?");
        StringAppender.appendAll(_stringBuilder, ")", "\n", "        AND (", "?");
        StringAppender.appendAll(_stringBuilder, " IS NULL OR date <= ", "?", ")", "\n");
        _stringBuilder.append("        AND (CASE WHEN ");
        _stringBuilder.append("?");
        _stringBuilder.append(" = 0 THEN 1 ELSE ad_type IN (");
        final int _inputSize = adTypes.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") END)");
        _stringBuilder.append("\n");
        _stringBuilder.append("        AND (CASE WHEN ");
        _stringBuilder.append("?");
        _stringBuilder.append(" = 0 THEN 1 ELSE ad_space IN (");
        final int _inputSize_1 = adSpaces.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") END)");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ");
        final String _sql = _stringBuilder.toString();
        // The two flags are counted together here, but in the binding order each one sits just
        // before its own list.
        final int _argCount = 6 + _inputSize + 2 + _inputSize_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        if (sessionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sessionId);
        }
        _argIndex = 2;
        if (sessionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sessionId);
        }
        _argIndex = 3;
        if (dateFrom == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateFrom);
        }
        _argIndex = 4;
        if (dateFrom == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateFrom);
        }
        _argIndex = 5;
        if (dateTo == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateTo);
        }
        _argIndex = 6;
        if (dateTo == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateTo);
        }
        _argIndex = 7;
        _statement.bindLong(_argIndex, adTypesFilterPlaceholder);
        _argIndex = 8;
        for (String _item : (List<String>) adTypes) {
            _statement.bindString(_argIndex, _item);
            _argIndex++;
        }
        _argIndex = 8 + _inputSize;
        _statement.bindLong(_argIndex, adSpacesFilterPlaceholder);
        _argIndex = 8 + _inputSize + 1;
        for (String _item_1 : (List<String>) adSpaces) {
            _statement.bindString(_argIndex, _item_1);
            _argIndex++;
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // DoubleQuery receives the bound statement and yields the average duration.
        return CoroutinesRoom.execute(roomDatabase, false, _cancellationSignal, new DoubleQuery(RoomDatabaseProvider.this, _statement), $completion);
    }

    /**
     * Averages the ecpm column under the same filters; it differs from avgDuration only in the
     * column and the callable.
     */
    public Object avgEcpm(String sessionId, Long dateFrom, Long dateTo, List adTypes, int adTypesFilterPlaceholder, List adSpaces, int adSpacesFilterPlaceholder, Continuation $completion) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        // 0.0 is also the answer when no row matches, so a caller cannot tell an empty match from
        // rows whose ecpm averages to zero.
        _stringBuilder.append("        SELECT COALESCE(AVG(ecpm), 0.0) FROM impressions");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE (");
        _stringBuilder.append("?");
        StringAppender.appendAll(_stringBuilder, " IS NULL OR session_id = ", "?", ")", "\n");
        StringAppender.appendAll(_stringBuilder, "        AND (", "?", " IS NULL OR date >= ", "?");
        StringAppender.appendAll(_stringBuilder, ")", "\n", "        AND (", "?");
        StringAppender.appendAll(_stringBuilder, " IS NULL OR date <= ", "?", ")", "\n");
        _stringBuilder.append("        AND (CASE WHEN ");
        _stringBuilder.append("?");
        _stringBuilder.append(" = 0 THEN 1 ELSE ad_type IN (");
        final int _inputSize = adTypes.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") END)");
        _stringBuilder.append("\n");
        _stringBuilder.append("        AND (CASE WHEN ");
        _stringBuilder.append("?");
        _stringBuilder.append(" = 0 THEN 1 ELSE ad_space IN (");
        final int _inputSize_1 = adSpaces.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") END)");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 6 + _inputSize + 2 + _inputSize_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        if (sessionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sessionId);
        }
        _argIndex = 2;
        if (sessionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sessionId);
        }
        _argIndex = 3;
        if (dateFrom == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateFrom);
        }
        _argIndex = 4;
        if (dateFrom == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateFrom);
        }
        _argIndex = 5;
        if (dateTo == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateTo);
        }
        _argIndex = 6;
        if (dateTo == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, dateTo);
        }
        _argIndex = 7;
        _statement.bindLong(_argIndex, adTypesFilterPlaceholder);
        _argIndex = 8;
        for (String _item : (List<String>) adTypes) {
            _statement.bindString(_argIndex, _item);
            _argIndex++;
        }
        _argIndex = 8 + _inputSize;
        // With one ad type this flag lands at index 9 and the ad spaces start at 10.
        _statement.bindLong(_argIndex, adSpacesFilterPlaceholder);
        _argIndex = 8 + _inputSize + 1;
        for (String _item_1 : (List<String>) adSpaces) {
            _statement.bindString(_argIndex, _item_1);
            _argIndex++;
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // ScalarDoubleQuery receives the bound statement and yields the average ecpm.
        return CoroutinesRoom.execute(roomDatabase, false, _cancellationSignal, new ScalarDoubleQuery(RoomDatabaseProvider.this, _statement), $completion);
    }
}
