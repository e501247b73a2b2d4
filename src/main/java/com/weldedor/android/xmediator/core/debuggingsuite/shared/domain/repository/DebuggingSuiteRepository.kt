package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.internal.AppDetails
import kotlinx.coroutines.flow.Flow

/**
 * The debugging suite's view of the SDK: app details, user id and init status, its own init, and
 * whether the suite was ever opened.
 */
internal interface DebuggingSuiteRepository {
    val appDetails: Flow<AppDetails?>
    val userId: Flow<String>
    val initializationStatus: Flow<InitializationStatus>

    fun getUnityPackageManager(context: Context): String?
    fun init()
    fun isLoomitScope(): Boolean
    fun setAppDetails(appDetails: AppDetails)
    fun setDataStore(dataStore: DataStore<Preferences>)
    fun setDebuggingSuiteOpened()
    suspend fun wasDebuggingSuiteOpened(): Boolean
}
