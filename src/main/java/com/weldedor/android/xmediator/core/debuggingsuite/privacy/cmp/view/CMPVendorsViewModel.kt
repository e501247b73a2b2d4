/*
 * Exposes network consent state for the vendors view: construction starts collecting the consent
 * use case's flow in the given scope and copies each emission into a state flow, until onCleared
 * cancels that scope.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view

import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.internal.DispatcherHolder
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class CMPVendorsViewModel(
    private val consentUseCase: GetNetworksConsent,
    private val viewModelScope: CoroutineScope = CoroutineScope(DispatcherHolder.io())
) {
    /**
     * Starts at NotAvailable, which collectors see until the use case first emits.
     */
    private val mutableNetworksConsent =
        MutableStateFlow<NetworksConsent>(NetworksConsent.NotAvailable)
    val networksConsent: Flow<NetworksConsent> =
        mutableNetworksConsent

    init {
        // The empty handler swallows any failure from the use case, so collection stops quietly
        // and the last value stays.
        viewModelScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            consentUseCase.execute().collect { networksConsent ->
                mutableNetworksConsent.value = networksConsent
            }
        }
    }

    fun onCleared() {
        viewModelScope.cancel()
    }
}
