/*
 * Declares the Room database for the changed_packages and installed_app tables, exposes their
 * DAOs, and caches the built database in a volatile companion field so later calls reuse it.
 */
package com.brinetia.timetracking.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.brinetia.hex.InstalledAppDao
import com.brinetia.hex.SingletonHolderBase
import com.brinetia.timetracking.model.models.install.ChangedPackages
import com.brinetia.timetracking.model.models.install.InstalledApp

@Database(entities = [ChangedPackages::class, InstalledApp::class], version = 3, exportSchema = false)
internal abstract class AppDatabase : RoomDatabase() {
    abstract fun changedPackagesDao(): ChangedPackagesDao
    abstract fun installedAppDao(): InstalledAppDao

    companion object : SingletonHolderBase<AppDatabase>() {
        /**
         * Volatile so a database stored by one thread is seen by threads reading it outside the
         * lock.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Returns the cached database when set; otherwise builds it while holding the companion's
         * lock.
         */
        fun getDatabase(ctx: Context): AppDatabase = instance ?: synchronized(this) {
                // The application context avoids holding an Activity. A version change with no
                // migration drops and recreates the tables, losing rows, and multi-instance
                // invalidation shares table changes across processes.
                Room.databaseBuilder(
                    ctx.applicationContext,
                    AppDatabase::class.java,
                    "timetracking-app-database"
                )
                    .fallbackToDestructiveMigration()
                    .enableMultiInstanceInvalidation()
                    .build().also {
                        instance = it
                    }
            }
    }
}
