/*
 * Room DAO for changed_packages, plus a factory that takes it from the cached AppDatabase.
 */
package com.brinetia.timetracking.database

import android.content.Context
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brinetia.timetracking.model.models.install.ChangedPackages

@Dao
internal interface ChangedPackagesDao {
    /**
     * REPLACE overwrites a row with the same primary key instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(vararg changedPackage: ChangedPackages)

    @Query("SELECT * FROM changed_packages")
    suspend fun getAll(): List<ChangedPackages>

    /**
     * Callers get the DAO through here rather than building a database.
     */
    object ChangedPackagesDaoFactory {
        internal fun createDao(ctx: Context): ChangedPackagesDao =
            AppDatabase.getDatabase(ctx).changedPackagesDao()
    }
}
