/*
 * A banner adapter loads like any Loadable, hands its ad over as a view through Embeddable, and
 * reports showing through showListener, which may be null.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

interface BannerAdapter : Loadable, Embeddable {
    var showListener: AdapterShowListener?
}
