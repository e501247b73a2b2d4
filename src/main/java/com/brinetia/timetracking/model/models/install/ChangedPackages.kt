package com.brinetia.timetracking.model.models.install

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of changed_packages: one package whose install state changed, keyed by its name so that
 * reinserting it replaces the earlier row.
 */
@Entity(tableName = "changed_packages")
data class ChangedPackages(
    @PrimaryKey @ColumnInfo(name = "package_name") val packageName: String,
)
