package com.weldedor.android.xmediator.core.internal

import android.app.Application
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class XMediatorStateStore(application: Application) :
    ConsentStateSource {

    /**
     * Each field is held in an atomic so getters can be read from any thread without locking.
     */
    private val userId = AtomicReference<String?>(null)
    private val sessionId = AtomicReference<String?>(null)
    /**
     * -1 is the value before any init state is stored.
     */
    private val initState = AtomicInteger(-1)
    private val appId = AtomicReference<String?>(null)
    private val sdkVersion = AtomicReference<String?>(null)
    private val errorMessage = AtomicReference<String?>(null)

    private val repository: ConsentPreferencesSource
    private val adCappingStore: ConsentFlagSource
    private val retryCappingStore: ConsentFlagSource

    init {
        val scope = CoroutineScope(
            DispatcherProvider().dispatcher.value
        )
        val preferencesRepository = ConsentPreferenceReader(
            application,
            scope
        )
        val consentChainBuilder = TcfConsentStore()
        val addConsentState = AcConsentParser()

        repository = preferencesRepository
        adCappingStore = consentChainBuilder
        retryCappingStore = addConsentState

        // The config holder is registered as a listener after the initial load is launched, so the
        // load may finish before or after the listener is added.
        val configHolder = ConfigHolder(this)
        // Loading runs on the provided dispatcher, so the getters can return null until it
        // completes.
        scope.launch {
            preferencesRepository.load(configHolder)
        }
        preferencesRepository.listeners.add(configHolder)
    }

    override fun getUserId(): String? = userId.get()

    override fun getSessionId(): String? = sessionId.get()

    override fun getInitState(): Int = initState.get()

    override fun getAppId(): String? = appId.get()

    override fun getSdkVersion(): String? = sdkVersion.get()

    override fun getErrorMessage(): String? = errorMessage.get()

    /**
     * Returns null when the tcf store has no answer for this regulation, distinct from false.
     */
    override fun isFlagSet(regulation: Int): Boolean? = adCappingStore.isSet(regulation)

    override fun isLimitSet(regulation: Int): Boolean? = retryCappingStore.isSet(regulation)
}
