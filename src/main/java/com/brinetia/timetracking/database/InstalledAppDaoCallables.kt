/*
 * Carries out InstalledAppDaoImpl's work as callables. The adapter binds one InstalledApp to a
 * ten-parameter INSERT OR REPLACE, and the insert callable wraps a batch in one transaction. The
 * read callables run a prepared query through read and turn rows into InstalledApp with
 * toInstalledApp. read always closes the cursor and releases the query, whatever its block does.
 */
package com.brinetia.timetracking.database

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.brinetia.timetracking.model.models.install.InstalledApp
import java.util.concurrent.Callable

// The statement and query steps of InstalledAppDaoImpl, in the form Room generates for its DAOs.

internal class InstalledAppInsertionAdapter(
    @Suppress("UNUSED_PARAMETER") dao: InstalledAppDaoImpl,
    database: AppDatabase
) : EntityInsertionAdapter<InstalledApp>(database) {
    /**
     * A row with an existing pid is replaced as a whole, since pid is the table's primary key.
     */
    override fun createQuery() =
        "INSERT OR REPLACE INTO `installed_app` (`pid`,`state`,`last_state_update`,`when_installed`,`day_one`,`day_seven`,`day_thirty`,`timestamp`,`launch_count`,`last_used`) VALUES (?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: InstalledApp) {
        statement.bindString(1, entity.pid)
        val state = InstalledAppDaoImpl.stateToString(entity.state)
        // A null state string binds SQL NULL, the only null this statement binds.
        if (state == null) statement.bindNull(2) else statement.bindString(2, state)
        statement.bindLong(3, entity.lastStateUpdate)
        statement.bindLong(4, entity.whenInstalled)
        // Booleans become 1 or 0, and toInstalledApp reads any nonzero value back as true.
        statement.bindLong(5, if (entity.dayOne) 1 else 0)
        statement.bindLong(6, if (entity.daySeven) 1 else 0)
        statement.bindLong(7, if (entity.dayThirty) 1 else 0)
        statement.bindLong(8, entity.timestamp)
        // The Int launch count is widened to Long for binding and read back with getInt.
        statement.bindLong(9, entity.launchCount.toLong())
        statement.bindLong(10, entity.lastUsed)
    }
}

internal class InsertInstalledAppsCallable(
    private val dao: InstalledAppDaoImpl,
    private val apps: Array<out InstalledApp>
) : Callable<Unit> {
    override fun call() {
        dao.database.beginTransaction()
        // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back,
        // so none of the batch remains. An empty batch commits an empty transaction.
        try {
            dao.insertionAdapter.insert(apps)
            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
        }
    }
}

internal class GetAllInstalledAppsCallable(
    private val dao: InstalledAppDaoImpl,
    private val query: RoomSQLiteQuery
) : Callable<List<InstalledApp>> {
    override fun call(): List<InstalledApp> = dao.read(query) { cursor ->
        buildList { while (cursor.moveToNext()) add(cursor.toInstalledApp()) }
    }
}

internal class GetInstalledAppByPidCallable(
    private val dao: InstalledAppDaoImpl,
    private val query: RoomSQLiteQuery
) : Callable<InstalledApp?> {
    /**
     * Only the first row is read, and no rows gives null; since pid is the primary key, a lookup
     * by pid matches at most one row.
     */
    override fun call(): InstalledApp? = dao.read(query) { if (it.moveToFirst()) it.toInstalledApp() else null }
}

internal class GetInstalledAppByPidAndStateCallable(
    private val dao: InstalledAppDaoImpl,
    private val query: RoomSQLiteQuery
) : Callable<InstalledApp?> {
    override fun call(): InstalledApp? = dao.read(query) { if (it.moveToFirst()) it.toInstalledApp() else null }
}

private fun <R> InstalledAppDaoImpl.read(query: RoomSQLiteQuery, block: (Cursor) -> R): R {
    val cursor = database.query(query, null)
    try {
        return block(cursor)
    } finally {
        cursor.close()
        query.release()
    }
}

private fun Cursor.toInstalledApp(): InstalledApp {
    // Each name resolves to its column index, and a missing column throws
    // IllegalArgumentException.
    fun column(name: String) = getColumnIndexOrThrow(name)
    return InstalledApp(
        pid = getString(column("pid")),
        state = InstalledAppDaoImpl.stateFromString(if (isNull(column("state"))) null else getString(column("state"))),
        lastStateUpdate = getLong(column("last_state_update")),
        whenInstalled = getLong(column("when_installed")),
        dayOne = getInt(column("day_one")) != 0,
        daySeven = getInt(column("day_seven")) != 0,
        dayThirty = getInt(column("day_thirty")) != 0,
        timestamp = getLong(column("timestamp")),
        launchCount = getInt(column("launch_count")),
        lastUsed = getLong(column("last_used")),
    )
}
