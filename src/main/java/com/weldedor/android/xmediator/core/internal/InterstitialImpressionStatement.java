/*
 * A reusable Room update that records one interstitial impression in a session's stats row.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class InterstitialImpressionStatement extends SharedSQLiteStatement {
    public InterstitialImpressionStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // The first placeholder is the impression's eCPM, the second the session id; an unknown
        // session updates no row.
        return "\n        UPDATE segmentation_session_stats\n        SET itt_imps = itt_imps + 1,\n            sum_itt_ecpm = sum_itt_ecpm + ?\n        WHERE session_id = ?\n        ";
    }
}
