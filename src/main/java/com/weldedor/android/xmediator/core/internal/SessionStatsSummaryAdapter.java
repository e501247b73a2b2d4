/*
 * Room statement that sets one purchase's amount_usd by id; SharedSQLiteStatement lets callers
 * reuse the one compiled UPDATE across calls instead of compiling it every time.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SessionStatsSummaryAdapter extends SharedSQLiteStatement {
    public SessionStatsSummaryAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // Parameter 1 is the USD amount and parameter 2 the purchase id.
        return "UPDATE purchases SET amount_usd = ? WHERE id = ?";
    }
}
