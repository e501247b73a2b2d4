package com.drabenex.xmediator.core.domain.cmp

/** Public consent-automation (CMP) facade: its listeners hear consent results, a shown form and errors. */
class CMPProviderService internal constructor(internal val eventDispatcher: CMPEventDispatcher) {

    fun addListener(listener: Listener) = eventDispatcher.addListener(listener)

    fun removeListener(listener: Listener) = eventDispatcher.deleteListener(listener)

    /** Consent-automation events, delivered on the main thread. */
    interface Listener {
        fun onError(error: CMPError)
        fun onConsentFormShown()
        fun onConsentResult(result: CMPConsentResult)
    }
}
