/*
 * Builds EventPayloads for a placement and ad type fixed at construction. Each build reads the
 * session id at that moment, so payloads built after a session change carry the new id. The
 * optional parts default to null, so callers pass only what applies.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.internal.AppInfoSource
import com.weldedor.android.xmediator.core.internal.InternalLoadResult
import com.weldedor.android.xmediator.core.internal.ShowDetails

internal class EventPayloadFactory(
    private val placementId: String,
    private val adType: AdType,
    private val sessionIdProvider: AppInfoSource,
) {
    fun build(
        loadResult: InternalLoadResult? = null,
        showDetails: ShowDetails? = null,
        httpError: HttpError? = null,
    ): EventPayload = EventPayload(
        sessionId = sessionIdProvider.currentSession.id,
        placementId = placementId,
        adType = adType,
        loadResult = loadResult,
        showDetails = showDetails,
        httpError = httpError,
    )
}
