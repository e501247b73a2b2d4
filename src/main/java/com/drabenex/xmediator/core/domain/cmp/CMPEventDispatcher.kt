/*
 * Passes consent-management events (errors, form shown, consent results) to every registered
 * listener. Each dispatch launches a coroutine on the shared scope, so the caller returns at once
 * and listeners run later.
 */
package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.domain.cmp.CMPProviderService.Listener
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class CMPEventDispatcher(dispatcherProvider: DispatcherProvider) {

    /**
     * The copy-on-write set drops duplicate listeners and lets add or delete run while a dispatch
     * iterates over a snapshot.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()

    // Listeners are notified on the provider's main dispatcher
    private val scope = CoroutineScope(SupervisorJob() + dispatcherProvider.main)

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun deleteListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun dispatchError(error: CMPError) {
        // A listener that throws skips the rest of this loop; the SupervisorJob keeps the scope
        // usable for later dispatches.
        scope.launch {
            listeners.forEach { listener ->
                listener.onError(error)
            }
        }
    }

    fun notifyConsentFormShown() {
        scope.launch {
            listeners.forEach { listener ->
                listener.onConsentFormShown()
            }
        }
    }

    fun notifyConsentResult(result: CMPConsentResult) {
        scope.launch {
            listeners.forEach { listener ->
                listener.onConsentResult(result)
            }
        }
    }
}
