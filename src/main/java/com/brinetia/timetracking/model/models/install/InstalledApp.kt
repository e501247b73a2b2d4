/*
 * Maps one installed_app row. pid is the primary key, so inserting an app whose pid already exists
 * replaces that row. The three day flags are stored as 0 or 1, and launchCount as an integer.
 */
package com.brinetia.timetracking.model.models.install

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of installed_app, with the columns InstalledAppDaoImpl's SQL reads.
 */
@Entity(tableName = "installed_app")
data class InstalledApp(
    @PrimaryKey @ColumnInfo(name = "pid") val pid: String,
    @ColumnInfo(name = "state") val state: InstalledAppState?,
    @ColumnInfo(name = "last_state_update") val lastStateUpdate: Long,
    @ColumnInfo(name = "when_installed") val whenInstalled: Long,
    @ColumnInfo(name = "day_one") val dayOne: Boolean,
    @ColumnInfo(name = "day_seven") val daySeven: Boolean,
    @ColumnInfo(name = "day_thirty") val dayThirty: Boolean,
    @ColumnInfo(name = "timestamp") val timestamp: Long,
    @ColumnInfo(name = "launch_count") val launchCount: Int,
    @ColumnInfo(name = "last_used") val lastUsed: Long,
) {
    /**
     * Kept in the nullable text column state, where a null state is stored as SQL NULL.
     */
    enum class InstalledAppState { INSTALLED, UNKNOWN, REMOVED }
}
