/*
 * Implements the ad quality contract as an inert placeholder: its UI flow holds NotInitialized,
 * and both actions do nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

internal class AdQualityNotInitialized : AdQualityContract {
    private val uiState = MutableStateFlow<AdQualityUI>(AdQualityUI.NotInitialized)
    override val adQualityUI: Flow<AdQualityUI>
        get() = uiState

    /**
     * Ignored, so the state never leaves NotInitialized.
     */
    override fun toggleTestModeOverride() = Unit

    override fun onCleared() = Unit
}
