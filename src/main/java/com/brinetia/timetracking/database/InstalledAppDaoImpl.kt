/*
 * Room DAO for installed_app, written out by hand. Each method prepares a query or insert callable
 * and hands it to CoroutinesRoom.execute, which suspends while Room runs it on its own executor.
 * Reads acquire a RoomSQLiteQuery, bind arguments and pass a cancellation signal. The companion
 * converts InstalledAppState to and from the strings stored in the state column.
 */
package com.brinetia.timetracking.database

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import com.brinetia.hex.InstalledAppDao
import com.brinetia.timetracking.model.models.install.InstalledApp
import com.brinetia.timetracking.model.models.install.InstalledApp.InstalledAppState

internal class InstalledAppDaoImpl(
    database: AppDatabase
) : InstalledAppDao {
    val database: RoomDatabase = database
    val insertionAdapter: EntityInsertionAdapter<InstalledApp> = InstalledAppInsertionAdapter(this, database)

    override suspend fun insertAll(vararg apps: InstalledApp) {
        // The true flag runs the callable inside a transaction, so the whole vararg batch is
        // written together.
        CoroutinesRoom.execute(database, true, InsertInstalledAppsCallable(this, apps))
    }

    override suspend fun getAllApps(): List<InstalledApp> {
        // Lists every column by name; 0 means no bind arguments.
        val query = RoomSQLiteQuery.acquire(
            "SELECT `installed_app`.`pid` AS `pid`, `installed_app`.`state` AS `state`, `installed_app`.`last_state_update` AS `last_state_update`, `installed_app`.`when_installed` AS `when_installed`, `installed_app`.`day_one` AS `day_one`, `installed_app`.`day_seven` AS `day_seven`, `installed_app`.`day_thirty` AS `day_thirty`, `installed_app`.`timestamp` AS `timestamp`, `installed_app`.`launch_count` AS `launch_count`, `installed_app`.`last_used` AS `last_used` FROM installed_app",
            0
        )
        // Lets Room abort the SQLite query if the calling coroutine is cancelled.
        val signal = createCancellationSignal()
        // false: a plain read without a transaction.
        return CoroutinesRoom.execute(database, false, signal, GetAllInstalledAppsCallable(this, query))
    }

    override suspend fun getByPid(pid: String): InstalledApp? {
        // LIKE, not =, so % and _ in pid act as wildcards and ASCII case is ignored: "com.a%"
        // matches "com.abc" and "COM.A".
        val query = RoomSQLiteQuery.acquire("SELECT * FROM installed_app WHERE pid LIKE ?", 1)
        query.bindString(1, pid)
        val signal = createCancellationSignal()
        return CoroutinesRoom.execute(database, false, signal, GetInstalledAppByPidCallable(this, query))
    }

    override suspend fun getByPidAndState(pid: String, state: InstalledAppState?): InstalledApp? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM installed_app WHERE pid LIKE ? AND state LIKE ?", 2)
        query.bindString(1, pid)
        // A null state binds SQL NULL, and state LIKE NULL is never true, so no row matches.
        if (state == null) {
            query.bindNull(2)
        } else {
            // Any non-null state maps to a non-null string, e.g. REMOVED binds "REMOVED", so the
            // !! holds.
            query.bindString(2, stateToString(state)!!)
        }
        val signal = createCancellationSignal()
        return CoroutinesRoom.execute(database, false, signal, GetInstalledAppByPidAndStateCallable(this, query))
    }

    companion object {
        /**
         * The when covers every constant, so a new enum value fails to compile until it gets a
         * branch here.
         */
        @JvmStatic
        fun stateToString(state: InstalledAppState?): String? = when (state) {
            InstalledAppState.INSTALLED -> "INSTALLED"
            InstalledAppState.UNKNOWN -> "UNKNOWN"
            InstalledAppState.REMOVED -> "REMOVED"
            null -> null
        }

        /**
         * Inverse of stateToString; any other string, including "removed" in lower case, throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun stateFromString(value: String?): InstalledAppState? = when (value) {
            "INSTALLED" -> InstalledAppState.INSTALLED
            "UNKNOWN" -> InstalledAppState.UNKNOWN
            "REMOVED" -> InstalledAppState.REMOVED
            null -> null
            else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $value")
        }
    }
}
