/*
 * Implements the Room database over the changed_packages and installed_app tables.
 * createOpenHelper hands Schema to RoomOpenHelper, so opening the file creates missing tables,
 * notifies callbacks and starts the invalidation tracker on both tables. Each DAO accessor creates
 * its implementation once per database and caches it in a volatile field. ChangedPackagesDaoImpl
 * runs its write in a transaction and its read as a pooled query, both through CoroutinesRoom.
 */
package com.brinetia.timetracking.database

import androidx.room.CoroutinesRoom
import androidx.room.DatabaseConfiguration
import androidx.room.EntityInsertionAdapter
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteStatement
import com.brinetia.hex.InstalledAppDao
import com.brinetia.timetracking.model.models.install.ChangedPackages

/**
 * Room implementation of AppDatabase (Room finds it by name): the schema of changed_packages and
 * installed_app, InstalledAppDaoImpl and the changed-packages DAO.
 */
@Suppress("ClassName")
internal class AppDatabase_Impl : AppDatabase() {
    /**
     * Volatile, so a DAO published by one thread is fully visible to another thread that reads the
     * field outside the lock.
     */
    @Volatile
    private var changedPackagesDao: ChangedPackagesDao? = null

    @Volatile
    private var installedAppDao: InstalledAppDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Opening the configured file runs Schema through this callback: table creation when the
        // file is new, then onOpen every time.
        val callback = RoomOpenHelper(config, Schema(), "timetracking-3", "timetracking-3")
        val sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name).callback(callback).build()
        return config.sqliteOpenHelperFactory.create(sqliteConfig)
    }

    override fun createInvalidationTracker() =
        InvalidationTracker(this, HashMap(0), HashMap(0), "changed_packages", "installed_app")

    override fun clearAllTables() {
        // Room rejects this call on the main thread before any delete runs.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            // Both deletes share one transaction. If either throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back, leaving both tables as they were.
            beginTransaction()
            db.execSQL("DELETE FROM `changed_packages`")
            db.execSQL("DELETE FROM `installed_app`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    override fun changedPackagesDao(): ChangedPackagesDao =
        changedPackagesDao ?: synchronized(this) { changedPackagesDao ?: ChangedPackagesDaoImpl(this).also { changedPackagesDao = it } }

    override fun installedAppDao(): InstalledAppDao =
        installedAppDao ?: synchronized(this) { installedAppDao ?: InstalledAppDaoImpl(this).also { installedAppDao = it } }

    private inner class Schema : RoomOpenHelper.Delegate(3) {
        override fun createAllTables(db: SupportSQLiteDatabase) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `changed_packages` (`package_name` TEXT NOT NULL, PRIMARY KEY(`package_name`))")
            // IF NOT EXISTS lets these run on a file that already has the tables. Booleans sit in
            // INTEGER columns as 0 or 1, and state is the only nullable column.
            db.execSQL("CREATE TABLE IF NOT EXISTS `installed_app` (`pid` TEXT NOT NULL, `state` TEXT, `last_state_update` INTEGER NOT NULL, `when_installed` INTEGER NOT NULL, `day_one` INTEGER NOT NULL, `day_seven` INTEGER NOT NULL, `day_thirty` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `launch_count` INTEGER NOT NULL, `last_used` INTEGER NOT NULL, PRIMARY KEY(`pid`))")
        }

        override fun dropAllTables(db: SupportSQLiteDatabase) {
            db.execSQL("DROP TABLE IF EXISTS `changed_packages`")
            db.execSQL("DROP TABLE IF EXISTS `installed_app`")
            mCallbacks?.forEach { it.onDestructiveMigration(db) }
        }

        override fun onCreate(db: SupportSQLiteDatabase) {
            mCallbacks?.forEach { it.onCreate(db) }
        }

        override fun onOpen(db: SupportSQLiteDatabase) {
            // The opened database is stored before the tracker and callbacks run, so they can use
            // it.
            mDatabase = db
            internalInitInvalidationTracker(db)
            mCallbacks?.forEach { it.onOpen(db) }
        }

        override fun onPreMigrate(db: SupportSQLiteDatabase) {}

        override fun onPostMigrate(db: SupportSQLiteDatabase) {}

        override fun onValidateSchema(db: SupportSQLiteDatabase) = RoomOpenHelper.ValidationResult(true, null)
    }
}

/**
 * ChangedPackagesDao over the changed_packages table: insertAll replaces rows of the same package.
 */
private class ChangedPackagesDaoImpl(private val database: AppDatabase) : ChangedPackagesDao {
    /**
     * Built once per DAO; each insert reuses its statement, binding the package name as parameter
     * 1.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<ChangedPackages>(database) {
        override fun createQuery() = "INSERT OR REPLACE INTO `changed_packages` (`package_name`) VALUES (?)"

        override fun bind(statement: SupportSQLiteStatement, entity: ChangedPackages) {
            statement.bindString(1, entity.packageName)
        }
    }

    override suspend fun insertAll(vararg changedPackage: ChangedPackages) {
        CoroutinesRoom.execute(database, true) {
            // The write runs in one transaction, so either all packages go in or none do. A
            // repeated name keeps one row: [a, a] leaves a single row a.
            database.runInTransaction { insertionAdapter.insert(changedPackage) }
        }
    }

    override suspend fun getAll(): List<ChangedPackages> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM changed_packages", 0)
        return CoroutinesRoom.execute(database, false, null) {
            database.query(query, null).use { cursor ->
                val column = cursor.getColumnIndexOrThrow("package_name")
                // The column index is looked up once, then each row becomes one ChangedPackages;
                // no rows gives an empty list.
                buildList { while (cursor.moveToNext()) add(ChangedPackages(cursor.getString(column))) }
            }.also { query.release() }
        }
    }
}
