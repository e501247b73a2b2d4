package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.internal.AppInfoSource
import com.weldedor.android.xmediator.core.internal.CloseParams
import com.weldedor.android.xmediator.core.internal.LoadResult

/**
 * Binds placement and ad type once. Each build call reads the session id again, so payloads follow
 * session changes.
 */
class EventPayloadFactory(
    private val placementId: String,
    private val adType: AdType,
    private val sessionIdProvider: AppInfoSource,
) {
    /**
     * All outcome fields default to null, so callers pass only the one relevant to the event.
     */
    fun build(
        loadResult: LoadResult? = null,
        showDetails: CloseParams? = null,
        httpError: HttpError? = null,
    ): EventPayload = EventPayload(
        sessionId = sessionIdProvider.currentSession.first,
        placementId = placementId,
        adType = adType,
        loadResult = loadResult,
        showDetails = showDetails,
        httpError = httpError,
    )
}
