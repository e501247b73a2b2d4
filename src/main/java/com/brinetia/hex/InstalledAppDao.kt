/*
 * Declares suspend access to installed app records: a vararg batch insert, a read of all rows, and
 * single lookups by pid, either alone or with a nullable state.
 */
package com.brinetia.hex

import androidx.room.Dao
import com.brinetia.timetracking.model.models.install.InstalledApp
import com.brinetia.timetracking.model.models.install.InstalledApp.InstalledAppState

/**
 * The installed-app DAO of the time-tracking database; InstalledAppDaoImpl runs its SQL.
 */
@Dao
interface InstalledAppDao {
    suspend fun insertAll(vararg apps: InstalledApp)

    suspend fun getAllApps(): List<InstalledApp>

    suspend fun getByPid(pid: String): InstalledApp?

    suspend fun getByPidAndState(pid: String, state: InstalledAppState?): InstalledApp?
}
