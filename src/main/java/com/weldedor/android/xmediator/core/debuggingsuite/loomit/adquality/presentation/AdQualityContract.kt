package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

import kotlinx.coroutines.flow.Flow

/**
 * Contract for the ad quality screen; toggling and clearing act on the state exposed through
 * adQualityUI.
 */
internal interface AdQualityContract {

    /**
     * The UI state of the ad quality feature.
     */
    val adQualityUI: Flow<AdQualityUI>

    fun toggleTestModeOverride()

    fun onCleared()
}
