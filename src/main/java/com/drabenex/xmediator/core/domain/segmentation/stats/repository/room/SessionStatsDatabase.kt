/*
 * Declares the Room database that stores session, purchase and impression stats, and exposes one
 * DAO accessor for each of the three. Callers get an instance only through create. That call wires
 * in a shared logging callback and the migration steps, so an existing file on the device can be
 * upgraded in place.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import com.weldedor.android.xmediator.core.internal.DatabaseLogCallback
import com.weldedor.android.xmediator.core.internal.ImpressionsDatabase
import com.weldedor.android.xmediator.core.internal.ImpressionsSessionIdMigration
import com.weldedor.android.xmediator.core.internal.ListenerMarker
import com.weldedor.android.xmediator.core.internal.Migration2To3
import com.weldedor.android.xmediator.core.internal.Migration4To5
import com.weldedor.android.xmediator.core.internal.PurchasesMigration1To2
import com.weldedor.android.xmediator.core.internal.SessionStatsDatabase2

internal abstract class SessionStatsDatabase : RoomDatabase() {

    companion object {
        /**
         * One callback instance is shared by every database that create builds.
         */
        val sessionStatsHelper: DatabaseLogCallback = DatabaseLogCallback()
        /**
         * Room picks migrations by their start and end versions, not by array position. If an
         * upgrade path has no step here, opening the database fails because no destructive
         * fallback is set.
         */
        val migrations: Array<Migration> = arrayOf(
            PurchasesMigration1To2(),
            Migration2To3(),
            ImpressionsSessionIdMigration(),
            Migration4To5()
        )

        /**
         * Uses the application context so the database never holds an Activity. build() does not
         * open the file; Room opens it on first access.
         */
        fun create(context: Context): SessionStatsDatabase =
            Room.databaseBuilder(context.applicationContext, SessionStatsDatabase::class.java, "xmediator_session_stats.db")
                .addMigrations(*migrations)
                .addCallback(sessionStatsHelper)
                .build()
    }

    abstract fun sessionStatsDao(): SessionStatsDatabase2
    abstract fun purchaseDao(): ListenerMarker
    abstract fun impressionDao(): ImpressionsDatabase
}
