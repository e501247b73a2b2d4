package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent.Type
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Records request and impression events for one loader: batched payloads go out on a coroutine
 * scope, and matching viewer events are saved for the event viewer.
 */
class EventDispatcher(
    private val adLoader: AdLoader,
    private val adMatcher: AdMatcher,
    private val eventBatcher: EventBatcher,
    private val sessionCreator: SessionCreator,
    private val eventPayloadFactory: EventPayloadFactory,
    private val saveViewerEvent: SaveViewerEvent,
    private val sessionId: String,
    private val callback: Callback,
    resultSink: ResultSink,
    dispatcherHolder: DispatcherHolder,
) {

    private val scope: CoroutineScope = CoroutineScope(dispatcherHolder.get())

    fun trackRequest(result: InternalLoadResult) {
        val eventType = if (result.hasInstance) EventType.MatchedRequest else EventType.UnmatchedRequest
        val instances = if (adMatcher.matches(eventType)) {
            // The cast throws ClassCastException if the matcher accepts this event but the
            // callback is not a CachingCallback.
            val cachingCallback = callback as CachingCallback
            if (XMediatorToggles.isInstanceCachingEnabled()) {
                val instances = mutableListOf<Any>()
                val queue = cachingCallback.instances
                // Drains the queue by polling until it is empty and skips nulls, so each cached
                // instance is taken at most once.
                while (queue.isNotEmpty()) {
                    val instance = queue.poll()
                    if (instance != null) instances.add(instance)
                }
                // Everything drained is handed back through release; the same list then goes into
                // the placement status report.
                cachingCallback.release(instances)
                instances
            } else null
        } else null
        // The payload is built inside the launched coroutine, so session creation never blocks the
        // caller.
        launchEvent(eventType) {
            val loader = adLoader

            val sessionCreatorResult = sessionCreator.create(
                placementType = null,
                floorPrice = loader.requestData.floorPrice,
                adLifecycle = result.adLifecycle,
                entryPoint = loader.entryPoint,
                customPropertiesData = loader.requestData.customProperties,
                placementPosition = loader.requestData.placementPosition
            )

            val payload = EventRequestPayload(
                cascadingParameters = sessionCreatorResult.cascadingParameters,
                requestId = sessionCreatorResult.requestId,
                placementId = sessionCreatorResult.placementId,
                adapter = result.adaptersInfo.value.map { it.toAdapter() },
                instanceId = result.instanceId,
                network = result.network,
                placementStatus = report(eventType, sessionCreatorResult.placementId, instances),
                referenceId = sessionCreatorResult.requestId,
                sdkLoadTime = result.instance?.loadTime
            )
            eventBatcher.flushRequest(payload)
        }
        // The viewer event is sent right after the launch and is not ordered against the batched
        // request.
        sendPlacementEvent(eventType, result)
    }

    fun trackImpression(
        result: InternalLoadResult,
        timeToShow: Long,
        trackingContext: AdReadinessReport,
        sessionId: String,
        timeToLoad: Long?,
        showDelay: Long?,
        creativeType: String?
    ): String {
        val eventType = EventType.Impression
        // Same drain-and-release step as in trackRequest, but for impressions.
        val instances = if (adMatcher.matches(eventType)) {
            val cachingCallback = callback as CachingCallback
            if (XMediatorToggles.isInstanceCachingEnabled()) {
                val instances = mutableListOf<Any>()
                val queue = cachingCallback.instances
                while (queue.isNotEmpty()) {
                    val instance = queue.poll()
                    if (instance != null) instances.add(instance)
                }
                cachingCallback.release(instances)
                instances
            } else {
                null
            }
        } else {
            null
        }
        // Creative type is kept only while its toggle is on; otherwise it is recorded as null.
        val closeParams = ShowTimes(showDelay, timeToShow, timeToLoad = timeToLoad, creativeType = if (XMediatorToggles.isTrackCreativeTypeEnabled()) creativeType else null)
        // A fresh random id is made for every impression, given to the task and returned, so
        // callers can match later events to it.
        val impressionId = UUID.randomUUID().toString()
        launchEvent(
            type = eventType,
            impressionId = impressionId,
            block = TrackImpressionTask(
                adLoader = adLoader,
                result = result,
                closeParams = closeParams,
                sessionCreator = sessionCreator,
                trackingContext = trackingContext,
                sessionId = sessionId,
                eventBatcher = eventBatcher,
                instances = instances,
                adMatcher = adMatcher
            )
        )
        sendPlacementEvent(eventType, result, closeParams)
        return impressionId
    }

    fun trackImpressionError(
        result: InternalLoadResult,
        timeToShow: Long,
        error: ShowError,
        trackingContext: AdReadinessReport,
        sessionId: String,
        timeToLoad: Long?,
        showDelay: Long?
    ) {
        val closeParams = ShowTimes(showDelay, timeToShow, error = error, timeToLoad = timeToLoad)
        val eventType = EventType.ImpressionError
        // Impression errors use no instance caching and no impression id.
        launchEvent(eventType, block = ProcessRequestCoroutine(adLoader, result, closeParams, sessionCreator, trackingContext, sessionId, eventBatcher))
        sendPlacementEvent(eventType, result, closeParams)
    }

    fun trackAdReceivedFromBuffer(sessionId: String, result: InternalLoadResult) {
        dispatch(
            sessionId = sessionId,
            lifecycleId = result.adLifecycle.lifecycleId,
            type = Type.AdReceivedFromBuffer,
            payload = eventPayloadFactory.build(result)
        )
    }

    fun trackDestroyed(result: InternalLoadResult?) {
        dispatch(
            sessionId = sessionId,
            lifecycleId = result?.adLifecycle?.lifecycleId,
            type = Type.Destroyed,
            payload = eventPayloadFactory.build()
        )
    }

    /**
     * Every event runs in its own coroutine, so a failing event does not stop the dispatcher from
     * launching the next ones.
     */
    private fun launchEvent(type: EventType, impressionId: String? = null, block: suspend () -> Unit) {
        scope.launch {
            AdLoadLambda(
                eventType = type,
                block = block,
                adMatcher = adMatcher,
                callback = callback,
                impressionId = impressionId
            )
        }
    }

    private fun sendPlacementEvent(eventType: EventType, result: InternalLoadResult, closeParams: ShowTimes? = null) {
        val lifecycleId = result.adLifecycle.lifecycleId

        // The SDK bidder loading events have no viewer type; a null here means dispatch saves
        // nothing.
        val type = when (eventType) {
            EventType.MatchedRequest -> Type.MatchedRequest
            EventType.UnmatchedRequest -> Type.UnmatchedRequest
            EventType.ImpressionError -> Type.ImpressionError
            EventType.Impression -> Type.Impression
            EventType.Clicked -> Type.Clicked
            EventType.EarnedReward -> Type.EarnedReward
            EventType.Closed -> Type.Closed
            EventType.SdkBiddersLoadingFailed,
            EventType.SdkBiddersLoadingStarted,
            EventType.SdkBiddersLoadingStopped,
            EventType.SdkBiddersLoadingTimedOut -> null
        }

        dispatch(
            sessionId = this.sessionId,
            lifecycleId = lifecycleId,
            type = type,
            payload = eventPayloadFactory.build(
                adResult = result,
                closeParams = closeParams
            )
        )
    }

    /**
     * A null type is dropped before launching, so unmapped events cost no coroutine.
     */
    private fun dispatch(sessionId: String?, lifecycleId: String?, type: Type?, payload: EventPayload) {
        if (type == null) return
        scope.launch {
            SaveEventTask(saveViewerEvent, sessionId, lifecycleId, type, payload)
        }
    }
}
