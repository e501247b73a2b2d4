package com.weldedor.android.xmediator.core.internal

import android.app.Application
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class XMediatorStateStore(application: Application) :
    ConfigSource2 {

    /**
     * The IAB consent values ConsentPreferenceReader pushes in. Each field is held in an atomic so
     * getters can be read from any thread without locking.
     */
    @JvmField val tcString = AtomicReference<String?>(null)
    @JvmField val addtlConsent = AtomicReference<String?>(null)
    /**
     * -1 is the value before any gdprApplies is stored.
     */
    @JvmField val gdprApplies = AtomicInteger(-1)
    @JvmField val usPrivacy = AtomicReference<String?>(null)
    @JvmField val gppString = AtomicReference<String?>(null)
    @JvmField val gppSectionId = AtomicReference<String?>(null)

    private val repository: ConsentPreferenceReader
    /** Decodes each new TC string, for the vendor flags. */
    @JvmField val tcStringListeners: ValueStore
    /** Parses each new additional-consent string, for the Google ATP ids. */
    @JvmField val addtlConsentListeners: ValueStore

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
        tcStringListeners = consentChainBuilder
        addtlConsentListeners = addConsentState

        // The config holder is registered as a listener after the initial load is launched, so the
        // load may finish before or after the listener is added.
        val configHolder = ConfigHolder(this)
        // Loading runs on the provided dispatcher, so the getters can return null until it
        // completes.
        scope.launch {
            ConsentPreferencesLoader(preferencesRepository, configHolder).load()
        }
        preferencesRepository.listeners.add(configHolder)
        // Later changes to the IAB keys reach the holder through the preference listener.
        preferencesRepository.register()
    }

    // ConfigSource2 names: unit is the TC string, limit gdprApplies, key the additional-consent
    // string, type the US privacy string, source the GPP string and label the GPP section id.
    override fun getUnit(): String? = tcString.get()

    override fun getKey(): String? = addtlConsent.get()

    override fun getLimit(): Int = gdprApplies.get()

    override fun getType(): String? = usPrivacy.get()

    override fun getSource(): String? = gppString.get()

    override fun getLabel(): String? = gppSectionId.get()

    /**
     * Returns null when the tcf store has no answer for this vendor, distinct from false.
     */
    override fun isFlagSet(regulation: Int): Boolean? = tcStringListeners.getFlag(regulation)

    override fun isLimitSet(regulation: Int): Boolean? = addtlConsentListeners.getFlag(regulation)
}
