/*
 * Exercises SessionStatsDatabase against a real SQLite file under Robolectric. One test writes an
 * impression and a purchase through the DAOs and reads counts, sums and purchases back. The other
 * writes a version 4 file by hand and lets create open and upgrade it. That second test relies on
 * create using the file xmediator_session_stats.db in the app's database directory, because that
 * is where the hand-made file is put. Each test closes its database at the end.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import android.database.sqlite.SQLiteDatabase
import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionEntity
import com.weldedor.android.xmediator.core.internal.PurchaseEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionStatsDatabaseTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Fields follow the purchases columns id, session_id, date, amount, currency, amount_usd, sku,
     * name; amount_usd is null, which is why getPurchasesWithoutUsdAmount returns this row in both
     * tests.
     */
    private val purchase = PurchaseEntity("p-1", "s-1", 1_000L, 4.99, "EUR", null, "coins", "Coins")

    /**
     * Only the session filter varies; every other filter of countImpressions is passed as null, an
     * empty list or 0.
     */
    private suspend fun SessionStatsDatabase.impressionCount(sessionId: String?) =
        impressionDao().countImpressions(sessionId, null, null, emptyList(), 0, emptyList(), 0)

    @Test
    fun storesAnImpressionAndAPurchaseAndReadsThemBack() = runBlocking {
        val db = SessionStatsDatabase.create(app)
        db.impressionDao().insertImpression(ImpressionEntity("i-1", "s-1", 1_000L, "pl-1", "banner", 2.5f, null, null))
        db.purchaseDao().upsertPurchase(purchase)

        assertEquals(1, db.impressionCount("s-1"))
        // A session with no rows answers 0 rather than failing.
        assertEquals(0, db.impressionCount("s-2"))
        // The stored 2.5f is exact in binary, so comparing the Double sum with a delta of 0.0
        // holds.
        assertEquals(2.5, db.impressionDao().sumEcpm("s-1", null, null, emptyList(), 0, emptyList(), 0), 0.0)
        assertEquals(listOf(purchase), db.purchaseDao().getPurchasesWithoutUsdAmount())
        db.close()
    }

    @Test
    fun aVersion4FileMigratesTo5KeepingItsRows() = runBlocking {
        // mkdirs creates the databases directory, which need not exist before any database was
        // opened; openOrCreateDatabase fails without it.
        val file = app.getDatabasePath("xmediator_session_stats.db").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v4 ->
            v4.execSQL("CREATE TABLE IF NOT EXISTS `segmentation_session_stats` (`session_id` TEXT NOT NULL, `started_at` INTEGER NOT NULL, `active_duration` INTEGER NOT NULL, `total_duration` INTEGER NOT NULL, `ban_imps` INTEGER NOT NULL, `sum_ban_ecpm` REAL NOT NULL, `itt_imps` INTEGER NOT NULL, `sum_itt_ecpm` REAL NOT NULL, `itt_closes` INTEGER NOT NULL, `sum_itt_duration` INTEGER NOT NULL, `rew_imps` INTEGER NOT NULL, `sum_rew_ecpm` REAL NOT NULL, `rew_closes` INTEGER NOT NULL, `sum_rew_duration` INTEGER NOT NULL, `apo_imps` INTEGER NOT NULL, `sum_apo_ecpm` REAL NOT NULL, `apo_closes` INTEGER NOT NULL, `sum_apo_duration` INTEGER NOT NULL, PRIMARY KEY(`session_id`))")
            v4.execSQL("CREATE INDEX IF NOT EXISTS `index_segmentation_session_stats_started_at` ON `segmentation_session_stats` (`started_at`)")
            v4.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`id` TEXT NOT NULL, `session_id` TEXT NOT NULL, `date` INTEGER NOT NULL, `amount` REAL NOT NULL, `currency` TEXT NOT NULL, `amount_usd` REAL, `sku` TEXT, `name` TEXT, PRIMARY KEY(`id`))")
            v4.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_date` ON `purchases` (`date`)")
            v4.execSQL("CREATE TABLE IF NOT EXISTS `impressions` (`id` TEXT NOT NULL, `session_id` TEXT NOT NULL DEFAULT '', `date` INTEGER NOT NULL, `placement_id` TEXT NOT NULL, `ad_type` TEXT NOT NULL, `ecpm` REAL NOT NULL, `ad_space` TEXT, `duration` INTEGER, PRIMARY KEY(`id`))")
            v4.execSQL("CREATE INDEX IF NOT EXISTS `index_impressions_date` ON `impressions` (`date`)")
            // ban_imps is set to 1 so the check after the upgrade can tell the kept row from a
            // freshly defaulted one.
            v4.execSQL("INSERT INTO segmentation_session_stats VALUES ('s-1', 1, 2, 3, 1, 0.5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)")
            v4.execSQL("INSERT INTO impressions VALUES ('i-1', 's-1', 1000, 'pl-1', 'banner', 0.5, NULL, NULL)")
            v4.execSQL("INSERT INTO purchases VALUES ('p-1', 's-1', 1000, 4.99, 'EUR', NULL, 'coins', 'Coins')")
            // Setting version writes SQLite's user_version, which Room reads on open, so create
            // sees version 4 and runs its upgrade to 5.
            v4.version = 4
        }

        val db = SessionStatsDatabase.create(app)
        // A null sessionId still counts the s-1 row, so null does not restrict the count to any
        // session.
        assertEquals(1, db.impressionCount(null))
        assertEquals(listOf(purchase), db.purchaseDao().getPurchasesWithoutUsdAmount())
        val sqlite = db.openHelper.readableDatabase
        assertEquals(5, sqlite.version)
        // nat_imps is not in the version 4 table; reading 0 for the kept row shows the upgrade
        // adds the column with 0 for existing rows.
        sqlite.query("SELECT ban_imps, nat_imps FROM segmentation_session_stats").use {
            it.moveToFirst()
            assertEquals(listOf(1, 0), listOf(it.getInt(0), it.getInt(1)))
        }
        db.close()
    }
}
