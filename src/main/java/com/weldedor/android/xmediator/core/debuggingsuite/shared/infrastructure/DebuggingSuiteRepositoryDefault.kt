/*
 * Keeps the debugging suite's state and loads its configuration once the SDK's own initialization
 * result is known. Observers read app details, initialization status and ad quality configuration
 * from state flows that the setters update. init() and setInitializationResult() are synchronized
 * and cooperate: an init() that arrives before any SDK result is only marked pending, and the
 * result setter then replays it. A successful fetch is spread over the mediation, network, A/B
 * test and placement stores. The "opened" flag is persisted in DataStore and is also kept in
 * memory, so a store supplied later still receives it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.PackageManagerService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api.DebuggingSuiteInitApi
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.DebuggingSuiteInitResponseDTO
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.xmediator.core.internal.AppDetails
import com.weldedor.android.xmediator.core.internal.ConfigMapper2
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.InitResponse
import com.weldedor.android.xmediator.core.internal.InitializationRequest
import com.weldedor.android.xmediator.core.internal.Partner
import com.weldedor.android.xmediator.core.internal.UserPropertiesHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow

internal class DebuggingSuiteRepositoryDefault(
    private val networkRepository: NetworkRepository,
    private val x3MNetworkRepository: X3MNetworkRepository,
    private val abTestService: ABTestService,
    private val mediationService: MediationService,
    private val debuggingSuiteApi: DebuggingSuiteInitApi,
    private val userPropertiesService: UserPropertiesHolder,
    private val coroutineDispatchers: DispatcherProvider,
    private val packageManagerService: PackageManagerService,
    private val placementRepository: PlacementRepository,
) : DebuggingSuiteRepository {

    private var dataStore: DataStore<Preferences>? = null
    /**
     * Null until setDebuggingSuiteOpened() runs; once set, setDataStore() writes it into any store
     * supplied afterwards.
     */
    private var pendingDebuggingSuiteOpened: Boolean? = null
    private var initializationRequest: InitializationRequest? = null
    /**
     * Set when init() is called while the SDK result is still missing; setInitializationResult()
     * clears it and calls init() again.
     */
    private var initializationPending = false
    private val appDetailsFlow: MutableStateFlow<AppDetails?> = MutableStateFlow(value = null)
    private val initializationStatusFlow: MutableStateFlow<InitializationStatus> =
        MutableStateFlow(value = InitializationStatus.SdkNotInitialized)
    private val adQualityConfigurationFlow: MutableStateFlow<Partner?> = MutableStateFlow(value = null)
    /**
     * Replaced only by a non-null scope from a successful SDK result; isLoomitScope() compares
     * against the default.
     */
    private var scope: String = DEFAULT_SCOPE

    override val appDetails: Flow<AppDetails?>
        get() = appDetailsFlow

    /**
     * Cold flow, so each collection reads the user properties anew and sees the userId current at
     * that moment.
     */
    override val userId: Flow<String?> = flow {
        emit(userPropertiesService.userProperties.get().userId)
    }

    override val initializationStatus: Flow<InitializationStatus>
        get() = initializationStatusFlow

    override val adQualityConfiguration: Flow<Partner?>
        get() = adQualityConfigurationFlow

    override fun getUnityPackageManager(context: Context): String? {
        return packageManagerService.getAppInfoMetaDataFrom(
            context,
            "com.weldedor.xmediator.UNITY_PACKAGE_VERSION"
        )
    }

    @Synchronized
    override fun init() {
        // Deferred until the SDK initialization result arrives
        if (initializationStatusFlow.value == InitializationStatus.SdkNotInitialized) {
            // Example: init() comes first and sets this flag; a later
            // setInitializationResult(Success) moves the status to SdkSucceeded and replays
            // init(), which then starts the fetch.
            initializationPending = true
            return
        }
        XMediatorLogger.debug(Category.debuggingSuite) {
            "Init with request: $initializationRequest and status: ${initializationStatusFlow.value}"
        }
        // Without a stored request nothing starts and the status keeps the SDK outcome. A status
        // of Initializing or Succeeded blocks repeated fetches. SdkSucceeded, SdkFailed and Failed
        // all let a fetch start, so a failed attempt can be retried.
        initializationRequest?.let { request ->
            if (initializationStatusFlow.value != InitializationStatus.Initializing &&
                initializationStatusFlow.value != InitializationStatus.Succeeded
            ) {
                XMediatorLogger.debug(Category.debuggingSuite) { "Initializing Debugging suite" }
                initializationStatusFlow.value = InitializationStatus.Initializing
                // Each launch gets its own scope, which the repository never cancels.
                CoroutineScope(coroutineDispatchers.dispatcher.value).launch {
                    try {
                        val response = debuggingSuiteApi.find(ConfigMapper2.toDomainConfig(request, null))
                        // The data is saved before Succeeded is published, so observers that react
                        // to Succeeded find the stores filled.
                        setUp(response)
                        initializationStatusFlow.value = InitializationStatus.Succeeded
                        XMediatorLogger.debug(Category.debuggingSuite) { "Debugging suite initialized" }
                    } catch (e: Throwable) {
                        XMediatorLogger.debug(Category.debuggingSuite) { "error: ${e.message}" }
                        initializationStatusFlow.value = InitializationStatus.Failed
                    }
                }
            }
        }
    }

    private suspend fun setUp(response: DebuggingSuiteInitResponseDTO) {
        val domainResponse = response.toDebuggingSuiteInitResponse()
        // Each mediator is stored with its own class name as a one-element list, plus one adapter
        // entry per network it lists.
        response.mediators.forEach { mediator ->
            mediationService.save(
                information = mediator.toMediator(),
                adapterInformations =
                    AdapterInformation(mediator.id, listOf(mediator.classname)),
                networksAdapterInformations =
                    mediator.networkClassnames.map {
                        AdapterInformation(it.id, it.adapterClassnames)
                    },
            )
        }
        // Saves run in sequence, so an exception here skips the later saves and the status becomes
        // Failed.
        networkRepository.save(domainResponse.networks)
        abTestService.save(domainResponse.abTests)
        placementRepository.save(domainResponse.placements)
    }

    /**
     * True while no SDK result has supplied a different scope, or when the supplied scope equals
     * the default.
     */
    override fun isLoomitScope(): Boolean = scope == DEFAULT_SCOPE

    override fun setAppDetails(appDetails: AppDetails) {
        XMediatorLogger.debug(Category.debuggingSuite) { "Init settings set" }
        appDetailsFlow.value = appDetails
    }

    override fun setDataStore(dataStore: DataStore<Preferences>) {
        this.dataStore = dataStore
        // Replays only a flag recorded before the store arrived; with no such flag, the new store
        // is left untouched.
        pendingDebuggingSuiteOpened?.let { opened ->
            CoroutineScope(Dispatchers.IO).launch {
                this@DebuggingSuiteRepositoryDefault.dataStore?.edit { preferences ->
                    preferences[DEBUGGING_SUITE_OPENED_KEY] = opened
                    XMediatorLogger.info(Category.debuggingSuite) { "Debugging suite opened flag persisted" }
                }
            }
        }
    }

    override fun setDebuggingSuiteOpened() {
        pendingDebuggingSuiteOpened = true
        // With no store yet, the write is skipped and the pending flag above carries it to
        // setDataStore().
        CoroutineScope(Dispatchers.IO).launch {
            dataStore?.edit { preferences ->
                preferences[DEBUGGING_SUITE_OPENED_KEY] = true
                XMediatorLogger.info(Category.debuggingSuite) { "Debugging suite opened flag persisted" }
            }
        }
    }

    override suspend fun wasDebuggingSuiteOpened(): Boolean {
        // Without a store this returns false, even if the flag is pending in memory.
        val store = dataStore ?: return false
        // A store that is empty or lacks the key counts as not opened.
        return store.data.firstOrNull()?.get(DEBUGGING_SUITE_OPENED_KEY) ?: false
    }

    override fun setInitializationRequest(initializationRequest: InitializationRequest) {
        this.initializationRequest = initializationRequest
    }

    @Synchronized
    override fun setInitializationResult(result: Either<InitResult.Error, InitResponse>) {
        if (result is Either.Success) {
            // Leaving SdkNotInitialized is what lets init() get past its deferral check.
            initializationStatusFlow.value = InitializationStatus.SdkSucceeded
            // A null scope keeps the current value.
            result.value.scope?.let { scope = it }
            x3MNetworkRepository.save(result.value.partners)
            adQualityConfigurationFlow.value = result.value.adQualityConfiguration
        } else {
            initializationStatusFlow.value = InitializationStatus.SdkFailed
        }
        XMediatorLogger.debug(Category.debuggingSuite) { "Initialization result set" }
        if (initializationPending) {
            initializationPending = false
            // Calling init() from here is allowed because both methods lock the same monitor and
            // the JVM lock is reentrant.
            init()
        }
    }

    companion object {
        val DEBUGGING_SUITE_OPENED_KEY = booleanPreferencesKey("debugging_suite_opened")
        val DEFAULT_SCOPE = "mm"
    }
}
