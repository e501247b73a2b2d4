/*
 * Supplies the banner's view, which may be null, and a flag that says whether impressions are
 * reported by the network or measured by the engine.
 */
package com.drabenex.xmediator.core.domain.banner

import android.view.View

/** An ad that shows inside the app's layout as a view. */
interface Embeddable {
    var view: View?

    /** Whether the network reports its own impressions (else the engine measures them). */
    var networkImpressionAware: Boolean
}
