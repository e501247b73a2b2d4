/*
 * Returns true only when the app is in the foreground and the ad is being shown.
 */
package com.weldedor.android.xmediator.core.internal

internal class ForegroundShownCheck {
    suspend operator fun invoke(appState: ForegroundState, adState: BeingShownState): Boolean {
        return appState == ForegroundState.Foreground && adState == BeingShownState.Shown
    }
}
