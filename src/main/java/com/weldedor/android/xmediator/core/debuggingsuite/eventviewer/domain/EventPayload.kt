package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.internal.CloseParams
import com.weldedor.android.xmediator.core.internal.LoadResult

/**
 * Snapshot of one ad event. The nullable parts are filled depending on the event kind: load,
 * show/close or HTTP failure.
 */
class EventPayload(
    val sessionId: String,
    val placementId: String,
    val adType: AdType,
    val loadResult: LoadResult?,
    val showDetails: CloseParams?,
    val httpError: HttpError?,
)
