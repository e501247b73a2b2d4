/*
 * get builds the Room database lazily from the application context, so no activity is kept alive,
 * and Room returns XMediatorDatabase_Impl as the instance.
 */
package com.drabenex.xmediator.core.infrastructure.room

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.weldedor.android.xmediator.core.internal.SessionStatsDao

/**
 * Room database (schema 5) of waterfall results and impression details; one instance per process.
 */
abstract class XMediatorDatabase : RoomDatabase() {

    /**
     * The DAO over waterfall_results; its trim calls also cover impression_details.
     */
    abstract fun histogramDao(): SessionStatsDao

    companion object {
        @Volatile
        private var instance: XMediatorDatabase? = null

        /**
         * The unlocked read of the volatile field is the fast path, and the second read inside the
         * lock stops two threads from each opening the file.
         */
        @JvmStatic
        fun get(context: Context): XMediatorDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, XMediatorDatabase::class.java, "xmediator.db")
                    .build()
                    .also { instance = it }
            }
    }
}
