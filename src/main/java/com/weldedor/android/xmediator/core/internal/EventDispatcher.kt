package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent.Type
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Records request and impression events for one loader: batched payloads go out on a coroutine
 * scope, and matching viewer events (tagged [viewerAdId]) are saved for the debugging suite's event viewer.
 */
internal class EventDispatcher(
    internal val adLoader: AdLoader2,
    internal val adMatcher: AdMatcher,
    internal val eventBatcher: EventBatcher2,
    internal val sessionCreator: SessionCreator,
    dispatcherHolder: DispatcherProvider,
    private val eventPayloadFactory: EventPayloadFactory,
    private val eventViewerRepository: EventViewerRepository,
    private val viewerAdId: String?,
    private val discardedInstancesReporter: DiscardedInstancesReporter,
) {

    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatcherHolder.dispatcher.value)

    fun trackRequest(result: InternalLoadResult) {
        val eventType = if (result.hasAdapterInstance) EventType.MatchedRequest else EventType.UnmatchedRequest
        // The payload is built inside the launched coroutine, so building it never blocks the
        // caller.
        val instances = discardedInstances(eventType)
        launchEvent(eventType) { adLoader.loadAd(result, discardedCachedInstances = instances) }
        saveViewerEvent(if (result.hasAdapterInstance) Type.MatchedRequest else Type.UnmatchedRequest, result)
    }

    fun trackImpression(
        result: InternalLoadResult,
        timeToShow: Long,
        trackingContext: AdReadinessReport?,
        adSpace: String?,
        timeToLoad: Long?,
        showDelay: Long?,
        creativeType: String?
    ): String {
        val eventType = EventType.Impression
        // Creative type is kept only while its toggle is on; otherwise it is recorded as null.
        val closeParams = ShowDetails(showDelay, timeToShow, timeToLoad = timeToLoad, creativeType = if (XMediatorToggles.isTrackCreativeTypeEnabled) creativeType else null)
        // A fresh random id is made for every impression, given to the task and returned, so
        // callers can match later events to it.
        val impressionId = UUID.randomUUID().toString()
        val instances = discardedInstances(eventType)
        launchEvent(
            type = eventType,
            impressionId = impressionId,
            block = ProcessRequestCoroutine(this, result, closeParams, trackingContext, adSpace, instances)::invoke
        )
        saveViewerEvent(Type.Impression, result, closeParams)
        return impressionId
    }

    fun trackImpressionError(
        result: InternalLoadResult,
        timeToShow: Long,
        error: ShowError,
        trackingContext: AdReadinessReport?,
        adSpace: String?,
        timeToLoad: Long?,
        showDelay: Long?
    ) {
        val closeParams = ShowDetails(showDelay, timeToShow, showError = error, timeToLoad = timeToLoad)
        val eventType = EventType.ImpressionError
        // Impression errors carry no impression id.
        launchEvent(eventType, block = ProcessRequestCoroutine(this, result, closeParams, trackingContext, adSpace)::invoke)
        saveViewerEvent(Type.ImpressionError, result, closeParams)
    }

    /** A click on the ad shown in [adSpace], with the timings of its show. */
    fun trackClicked(result: InternalLoadResult, showDetails: ShowDetails, adSpace: String?) {
        launchEvent(EventType.Clicked) { adLoader.loadAd(result, showDetails, adSpace = adSpace) }
        saveViewerEvent(Type.Clicked, result, showDetails)
    }

    /** The viewer of the ad shown in [adSpace] earned its reward, with the timings of its show. */
    fun trackEarnedReward(result: InternalLoadResult, showDetails: ShowDetails, adSpace: String?) {
        launchEvent(EventType.EarnedReward) { adLoader.loadAd(result, showDetails, adSpace = adSpace) }
        saveViewerEvent(Type.EarnedReward, result, showDetails)
    }

    /** The ad shown in [adSpace] closed, with the timings of its show. */
    fun trackClosed(result: InternalLoadResult, showDetails: ShowDetails, adSpace: String?) {
        launchEvent(EventType.Closed) { adLoader.loadAd(result, showDetails, adSpace = adSpace) }
        saveViewerEvent(Type.Closed, result, showDetails)
    }

    /** The ad was created; only the event viewer records this. */
    fun trackCreated() = saveViewerEvent(Type.Created, null)

    /** The ad started loading; only the event viewer records this. */
    fun trackLoading() = saveViewerEvent(Type.Loading, null)

    /** An ad of the buffer was handed out for [adSpace]; only the event viewer records this. */
    fun trackAdReceivedFromBuffer(adSpace: String, result: InternalLoadResult) = saveViewerEvent(Type.AdReceivedFromBuffer, result)

    /** The ad was destroyed; only the event viewer records this. */
    fun trackDestroyed(result: InternalLoadResult?) = saveViewerEvent(Type.Destroyed, result)

    /**
     * The server-bid instances the instance caches discarded, drained for an event the matcher
     * reports while instance caching is on, so each goes out once; else null.
     */
    private fun discardedInstances(eventType: EventType): List<DiscardedCachedInstance>? =
        if (adMatcher.matches(eventType) && XMediatorToggles.isInstanceCachingEnabled) discardedInstancesReporter.destructure() else null

    private fun saveViewerEvent(type: Type, result: InternalLoadResult?, showDetails: ShowDetails? = null) =
        eventViewerRepository.saveEvent(
            ViewerEvent(viewerAdId, result?.adLifecycle?.lifecycleId.orEmpty(), type, System.currentTimeMillis(), eventPayloadFactory.build(result, showDetails))
        )

    /**
     * Every event runs in its own coroutine, so a failing event does not stop the dispatcher from
     * launching the next ones.
     */
    internal fun launchEvent(type: EventType, impressionId: String? = null, block: suspend () -> AdSessionBase) {
        scope.launch(block = AdLoadLambda2(this, type, block, impressionId))
    }
}
