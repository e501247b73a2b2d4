/*
 * Keeps an ad format's cache filled by choosing which placements to load and tracking each
 * placement's state between loads. start rebuilds the shared state from a config, promotes fills
 * queued before the first start, then runs refill; fill, closeAd, dispatch and the retry timer
 * also run under the dispatcher semaphore. refill marks the chosen placements RUNNING and launches
 * a load coroutine for each, or schedules a delayed retry of itself when none is chosen. Load
 * outcomes come back through onLoadSuccess and onLoadFailure, which set the placement back to IDLE
 * with a new priority and time.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.DurationUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import com.drabenex.xmediator.core.domain.core.Either
import kotlinx.coroutines.launch

/** The filler's name in the lambdas that run its steps. */
internal typealias CacheManager = AdFillerService

/** Logs a filler message under the ad repository category, tagged with this tag. */
internal fun String.logInfo(message: () -> String) = AdRepoLogger.logInfo(this, message)

internal class AdFillerService(
    adType: AdFormat,
    val repository: AdTypeFetcher,
    private val fillerFactory: AdPlacementProviderFactory,
    dispatcherHolder: DispatcherHolder,
    sdkInitializer: SdkInitializer2,
    adCacheSource: AdCacheSource,
    val metrics: AdPromiseListener,
) : EntryListener, AdSlot2 {

    // Each refill pass cancels this first and schedules it again only when no placement was
    // chosen.
    private val retryService =
        FillerFactory.createFiller(dispatcherHolder, adType, sdkInitializer)

    // Runs refill, fill and closeAd one at a time, so the state is changed by one pass at a time.
    val dispatcher = SemaphoreLock()
    val replayDispatcher = SemaphoreLock()

    val tag = "$adType(filler)"
    // Replaced on each start; until then it is built from an empty configuration with no
    // placements.
    var state: AdPlacementProvider = fillerFactory.create(
        AdTypeConfiguration(
            emptyList(),
            emptyList(),
            CacheRange(0, 0),
            CappingConfig(1000L, 2, 2),
            Concurrency(0),
            adType,
            false
        )
    )

    private val scope = CoroutineScope(SupervisorJob() + dispatcherHolder.dispatcherContext.value)
    val started = AtomicBoolean(false)
    // Placement ids asked for before the first start; replayPendingFills promotes them and then
    // empties the list.
    val pendingFills = mutableListOf<String>()

    /**
     * Observes the cache: a removed instance marks its placement ready (a fill-on-close one waits
     * for its close) and refills; an expired one triggers a new fill with the current config.
     */
    init {
        (adCacheSource as AdInstanceCache).addObserver(this)
    }

    override fun onRemoved(id: PlacementInstancePair) {
        scope.launch { RepoSuspendLambda(this@AdFillerService, id)() }
    }

    // An expired instance restarts the filler with its current config, which also rebuilds the
    // state.
    override fun onExpired(id: PlacementInstancePair) {
        scope.launch { start(state.config) }
    }

    override fun toString(): String = "AdRepositoryFillerServiceDefault"

    override suspend fun start(config: AdTypeConfiguration) {
        tag.logInfo { "start filler with $config" }
        // The state is replaced before the replay, so the replay marks placements of the new
        // config.
        state = fillerFactory.create(config)
        // Fills asked for before the first start wait in pendingFills until now.
        if (started.compareAndSet(false, true)) replayPendingFills()
        dispatcher.withSemaphore("") { refill() }
    }

    suspend fun dispatch(key: String) {
        dispatcher.withSemaphore("") { refill() }
    }

    suspend fun onLoadFailure(key: String, result: AdResult) {
        tag.logInfo { "load failure $key with error $result" }
        val prevState = state
        // A no-fill is handled here unless noFillLikeFailureCheck treats it as a failure. Only a
        // RUNNING placement changes: it goes IDLE with NO_FILL priority and the current time, and
        // with another-chance on and chances set, one chance is used (2 becomes 1).
        if (result is NoFillResult && !prevState.noFillLikeFailureCheck()) {
            prevState.placements[key]?.let { placement ->
                if (placement.status == PlacementState.RUNNING) {
                    val chances = placement.chances
                    prevState.placements[key] = if (prevState.noFillAnotherChanceCheck() && chances != null) {
                        placement.copy(
                            status = PlacementState.IDLE,
                            priority = PlacementPriority.NO_FILL,
                            time = prevState.clock.now(),
                            chances = chances.minus(1)
                        )
                    } else {
                        placement.copy(
                            status = PlacementState.IDLE,
                            priority = PlacementPriority.NO_FILL,
                            time = prevState.clock.now()
                        )
                    }
                }
            }
            // refill picks a no-fill placement only while refresher.delay is at most zero.
            prevState.refresher.reset()
            prevState.refreshPlacementStates()
        } else {
            // Any other result, or a no-fill counted as a failure, takes the state's generic
            // failure path.
            prevState.onPlacementFailed(key)
        }
    }

    fun onLoadSuccess(key: String) {
        tag.logInfo { "load success $key" }
        // Only a RUNNING placement is reset: it returns to IDLE at NORMAL priority with its
        // chances cleared.
        state.placements[key]?.let { placementProperties ->
            if (placementProperties.status == PlacementState.RUNNING) {
                state.placements[key] = placementProperties.copy(
                    status = PlacementState.IDLE,
                    priority = PlacementPriority.NORMAL,
                    time = state.clock.now(),
                    chances = null,
                )
            }
        }
        state.refreshPlacementStates()
    }

    suspend fun replayPendingFills() {
        if (pendingFills.isEmpty()) return

        tag.logInfo { "replaying ${pendingFills.size} pending fills" }
        // A LAZY placement named here becomes IDLE at HIGH priority, so refill picks it first
        // through filterByPriority(HIGH); ids that are unknown or not LAZY are dropped with the
        // list.
        pendingFills.forEach { placementId ->
            state.placements[placementId]?.let { placement ->
                if (placement.status == PlacementState.LAZY) {
                    state.placements[placement.id] = placement.copy(
                        status = PlacementState.IDLE,
                        priority = PlacementPriority.HIGH,
                        time = state.clock.now()
                    )
                }
            }
        }
        pendingFills.clear()
    }

    override suspend fun fill(adId: String) = dispatcher.withSemaphore("") { QueueFillAdLambda(this, adId)() }

    override suspend fun closeAd(adId: String) = dispatcher.withSemaphore("") { CloseAdAction(this, adId).closeAd() }

    /** A load of the filler ended: the cache has its ad (through the waterfall's result listener), the state its outcome. */
    suspend fun handleLoadResult(result: Either<AdResult, LoadablePair>, placementId: String) = FillStatusLambda(result, this, placementId).run()

    suspend fun refill() {
        // Metrics are cleared at the start of every pass.
        metrics.clearAll()

        retryService.cancel()
        var pendingRequests: List<String>? = null
        // Placements are chosen only while refillRunning is set; otherwise the pass goes straight
        // to retry scheduling.
        if (state.refillRunning.get()) {
            val concurrency = state.config.timing.parallelism
            val active = state.placements.values.filter { it.status == PlacementState.RUNNING }
            // With parallelism 3 and one RUNNING placement, 2 slots are free; a pass also needs
            // the cache to hold fewer than bidding.max instances.
            val slots = concurrency - active.size
            val snapshot = state.cache.allInstances
            if (slots > 0 && snapshot.size < state.config.bidding.max) {
                // The lowest priority value among running placements; NONE when nothing runs.
                val highestActivePriority = active.minOfOrNull { it.priority }
                    ?: PlacementPriority.NONE
                (state.filterByPriority(PlacementPriority.HIGH, snapshot)
                    ?: state.findGreedyPlacement(highestActivePriority, snapshot)
                    ?: state.findNoFillPlacement(
                        highestActivePriority,
                        snapshot
                    )?.takeIf { state.refresher.delay <= 0 })
                    ?.take(slots)
                    ?.takeIf(List<PlacementProperties>::isNotEmpty)
                    ?.let { selected ->
                        selected.forEach { placement ->
                            if (
                                state.noFillAnotherChanceCheck() &&
                                snapshot.size >= state.config.bidding.min &&
                                placement.chances == null &&
                                placement.priority == PlacementPriority.NO_FILL
                            ) {
                                // markRunning is used for a NO_FILL placement with no chances left
                                // unset, when another-chance is on and the cache already holds
                                // bidding.min instances; other placements are copied to RUNNING
                                // with chances cleared.
                                state.markRunning(placement)
                            } else {
                                state.placements[placement.id] = placement.copy(
                                    status = PlacementState.RUNNING,
                                    time = state.clock.now(),
                                    chances = null
                                )
                            }
                        }
                        state.logCacheState(snapshot)
                        pendingRequests = selected.map { it.id }
                    }
            }
        }
        // Copied to a local val because the var is assigned inside a lambda and cannot be smart
        // cast.
        val requests = pendingRequests
        if (requests != null) {
            requests.forEach { placementId ->
                metrics.onAdRequested(placementId)
                // Each load runs in its own coroutine on the filler's scope, so refill returns
                // without waiting for it.
                scope.launch { PlacementLoadCoroutine(this@AdFillerService, placementId)() }
            }
        } else {
            // A null delay means no retry is scheduled; otherwise the later refill re-enters
            // through the semaphore.
            val retryDelay = state.nextAttemptDelay()
            if (retryDelay != null) {
                metrics.onScheduleDelayRequested(retryDelay.inWholeMilliseconds)
                tag.logInfo { "waiting to retry ${retryDelay.toString(DurationUnit.SECONDS, 2)} seconds" }
                retryService.startDelayed(retryDelay.inWholeMilliseconds) { dispatcher.withSemaphore("") { refill() } }
            }
        }
    }
}
