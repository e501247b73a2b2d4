/*
 * Holds a single restart-banner state that starts at NONE. setState replaces it, clear resets it
 * to NONE, and collectors observe changes through the read-only state flow.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Process-wide holder of the restart banner state.
 */
internal object RestartBannerStateStore {
    private val mutableState = MutableStateFlow(RestartBannerState.NONE)
    val state: StateFlow<RestartBannerState> = mutableState

    fun clear() {
        mutableState.value = RestartBannerState.NONE
    }

    fun setState(value: RestartBannerState) {
        mutableState.value = value
    }
}
