/*
 * Declares the debugging suite's shared state. It offers flows for app details, user id, init
 * status and the ad quality partner. It has setters for the init request and result, the app
 * details and a preferences DataStore. It also has a suspending check of whether the suite was
 * ever opened.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.internal.AppDetails
import com.weldedor.android.xmediator.core.internal.InitResponse
import com.weldedor.android.xmediator.core.internal.InitializationRequest
import com.weldedor.android.xmediator.core.internal.Partner
import kotlinx.coroutines.flow.Flow

/**
 * The debugging suite's view of the SDK: app details, user id and init status, its own init, and
 * whether the suite was ever opened.
 */
internal interface DebuggingSuiteRepository {
    /**
     * A null value makes GetAppInfo emit its empty model.
     */
    val appDetails: Flow<AppDetails?>
    val userId: Flow<String?>
    val initializationStatus: Flow<InitializationStatus>
    val adQualityConfiguration: Flow<Partner?>

    /**
     * GetAppInfo calls this on every app details emission; it may return null.
     */
    fun getUnityPackageManager(context: Context): String?
    fun init()
    fun isLoomitScope(): Boolean
    fun setAppDetails(appDetails: AppDetails)
    fun setDataStore(dataStore: DataStore<Preferences>)
    fun setDebuggingSuiteOpened()
    suspend fun wasDebuggingSuiteOpened(): Boolean
    fun setInitializationRequest(initializationRequest: InitializationRequest)
    fun setInitializationResult(result: Either<InitResult.Error, InitResponse>)
}
