/*
 * Checks XMediatorDatabase and its histogramDao against an in-process SQLite database. It covers
 * the shared instance, the queries over WaterfallResultEntity rows of one placement, and the two
 * trimming calls on waterfall results and impression_details rows. The steps run in order on the
 * same data, so each assertion depends on what earlier calls inserted or removed.
 */
package com.drabenex.xmediator.core.infrastructure.room

import com.weldedor.android.xmediator.core.internal.TimeWindows
import com.weldedor.android.xmediator.core.internal.WaterfallNetwork
import com.weldedor.android.xmediator.core.internal.WaterfallResultEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XMediatorDatabaseTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Only ecpm and timestamp vary, so every row shares placement pl-1 and sessionCounter 7.
     */
    private fun result(ecpm: Float, timestamp: Long) =
        WaterfallResultEntity(placementId = "pl-1", adType = "banner", network = "net", sessionCounter = 7, ecpm = ecpm, latency = 120, timestamp = timestamp)

    @Test
    fun storesAndReadsBackRowsAndTrimsTheOldOnes() = runBlocking {
        val db = XMediatorDatabase.get(app)
        assertSame(db, XMediatorDatabase.get(app))
        val dao = db.histogramDao()
        dao.insertReport(result(1.5f, 1_000L))
        dao.insertReport(result(2.5f, 2_000L))
        dao.insertReport(result(3.5f, 3_000L))

        // The test expects the newest timestamp of the placement, 3000 of the three rows.
        assertEquals(3_000L, dao.findBySession("pl-1"))
        // Rows at or after 2000 come back oldest first; later calls still see all three rows, as
        // deleteBySession answering 3 shows.
        assertEquals(listOf(2.5f, 3.5f), dao.deleteBefore("pl-1", 2_000L))
        assertEquals(listOf(WaterfallNetwork(3.5f, "net", 7, 3_000L)), dao.updateCount("pl-1", 1))
        assertEquals(3L, dao.deleteBySession(7, "pl-1"))

        val sqlite = db.openHelper.writableDatabase
        // impression_details rows go in through raw SQL on the open helper, at the same three
        // timestamps as the waterfall rows.
        for (timestamp in listOf(1_000L, 2_000L, 3_000L)) {
            sqlite.execSQL("INSERT INTO impression_details (ad_unit, session_counter, time_to_show, ad_type, timestamp) VALUES (?, 7, 50, 'banner', ?)", arrayOf<Any>("pl-1", timestamp))
        }
        // Rows older than the threshold go; of the rest only the newest `count` stay.
        dao.updateLastSeen(1, 2_000L)
        // With count 5 and threshold 2000, the 1000 row of impression_details goes and the 2000
        // and 3000 rows stay, two being within five; the call before, with count 1, left only the
        // 3000 waterfall row.
        dao.updateTimestamp(5, 2_000L)
        assertEquals(listOf(3.5f), dao.deleteBefore("pl-1", 0L))
        sqlite.query("SELECT timestamp FROM impression_details ORDER BY timestamp").use {
            assertEquals(2, it.count)
            it.moveToFirst()
            assertEquals(2_000L, it.getLong(0))
        }
        // With the window MediationInitializer passes, rows from 1970 are past it.
        dao.updateLastSeen(3000, TimeWindows.fourDaysAgoToMillis(96))
        // The count of 3000 plays no part: every row is older than the threshold, so nothing is
        // left.
        assertEquals(emptyList<Float>(), dao.deleteBefore("pl-1", 0L))
        db.close()
    }
}
