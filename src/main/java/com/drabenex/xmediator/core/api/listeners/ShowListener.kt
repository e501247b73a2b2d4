/*
 * Show lifecycle callbacks with no-op defaults, so implementers override only the ones they need.
 * onFailedToShow receives a ShowError whose message gives the cause.
 */
package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError

/** What an ad tells the app while it shows; every callback does nothing unless overridden. */
public interface ShowListener {
    public fun onShowed() {}

    public fun onFailedToShow(showError: ShowError) {}

    public fun onImpression(impressionData: ImpressionData) {}

    public fun onClicked() {}

    public fun onDismissed() {}
}
