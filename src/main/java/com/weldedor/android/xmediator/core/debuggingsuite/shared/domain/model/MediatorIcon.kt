/*
 * Maps each mediator to its logo drawable. The entries match MediatorDebugger's by name, with NONE
 * added as an extra entry with its own drawable.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

import com.drabenex.xmediator.core.R

/** A mediator's logo; [resourceName] is the drawable resource id shown for it. */
enum class MediatorIcon(val resourceName: Int) {
    MAX(R.drawable.com_weldedor_drawable_mediator_max),
    LEVELPLAY(R.drawable.com_weldedor_drawable_mediator_levelplay),
    FAIRBID(R.drawable.com_weldedor_drawable_mediator_fairbid),
    ADMOB(R.drawable.com_weldedor_drawable_mediator_admob),
    X3M(R.drawable.com_weldedor_drawable_mediator_x3m),
    NONE(R.drawable.com_weldedor_drawable_mediator_none),
}
