/*
 * Lets the app subscribe to consent events and open the privacy form. Listeners are held by the
 * event dispatcher, and each form request loads a provider at call time and shows the form from a
 * coroutine on the main dispatcher.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import com.weldedor.android.xmediator.core.internal.CMPProviderLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Public consent-automation (CMP) facade: its listeners hear consent results, a shown form and errors. */
class CMPProviderService internal constructor(internal val eventDispatcher: CMPEventDispatcher) {

    fun addListener(listener: Listener) = eventDispatcher.addListener(listener)

    fun removeListener(listener: Listener) = eventDispatcher.deleteListener(listener)

    /** Shows the CMP's privacy options form; [callback] gets null once it closes, else the CMP error. */
    @JvmOverloads
    fun showPrivacyForm(activity: Activity, callback: (CMPError?) -> Unit = {}) {
        // With no provider loaded, the error goes to the listeners and the callback at once, on
        // the calling thread, and nothing is launched.
        val provider = CMPProviderLoader.loadCmpProvider()
            ?: return CMPError.ShowPrivacyFormFailed(reason = "CMP Provider not found.").let { eventDispatcher.dispatchError(it); callback(it) }
        CoroutineScope(Dispatchers.Main).launch { showPrivacyForm(provider, activity, this@CMPProviderService, callback) }
    }

    /** Consent-automation events, delivered on the main thread. */
    interface Listener {
        fun onError(error: CMPError)
        fun onConsentFormShown()
        fun onConsentResult(result: CMPConsentResult)
    }
}
