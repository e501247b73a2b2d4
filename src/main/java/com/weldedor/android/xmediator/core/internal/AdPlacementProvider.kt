/*
 * Tracks the status, priority and timestamp of each configured ad placement and picks which
 * placements should load next, judged against a snapshot of cached instances. Load outcomes arrive
 * through onPlacementReady, onPlacementClosed and onPlacementFailed. Each of these rewrites one
 * placement's entry and then calls refreshPlacementStates. nextAttemptDelay, findGreedyPlacement
 * and findNoFillPlacement read the shared placements map together with the config's parallelism
 * and bidding min and max, and return candidates or a retry delay. The cache must be an
 * AdInstanceCache, because several methods cast it.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * noFillAnotherChanceEnabled holds the ad format: it builds the log tag and toString, and in
 * onPlacementReady it decides whether fill-on-close applies.
 */
internal class AdPlacementProvider(
    val config: AdTypeConfiguration,
    val cache: AdCacheSource,
    private val noFillAnotherChanceEnabled: AdFormat,
    val refresher: TrackingAdsStateWrapper
) {

    /**
     * Toggle checks are kept as function references, so each call reads the current
     * XMediatorToggles value instead of one captured at construction.
     */
    private val greedyEcpmCheck = ::isGreedyEcpmEnabled
    val noFillLikeFailureCheck = ::isNoFillLikeFailureEnabled
    val noFillAnotherChanceCheck = ::isNoFillAnotherChanceEnabled
    val clock = UptimeClock()
    val refillRunning = AtomicBoolean(false)
    /**
     * The tag comes from the format's string form and prefixes every log line written by this
     * class.
     */
    private val tag = "$noFillAnotherChanceEnabled(ap_provider)"
    /**
     * Keyed by placement id; every change in this class stores a copy rather than editing an entry
     * in place.
     */
    val placements = mutableMapOf<String, PlacementProperties>()

    init {
        // Eager placements wait idle for the first refill; lazy ones until a load asks for them. Each
        // keeps the config's single-load and fill-on-close flags.
        config.eagerPlacements.forEach { placements[it] = PlacementProperties(it, PlacementState.IDLE, PlacementPriority.NORMAL, config.flags(it).singleLoad, config.flags(it).fillOnClose, clock.now(), null) }
        config.lazyPlacements.forEach { placements[it] = PlacementProperties(it, PlacementState.LAZY, PlacementPriority.NORMAL, config.flags(it).singleLoad, config.flags(it).fillOnClose, clock.now(), null) }
        // refillRunning starts false and is set true here, so nextAttemptDelay does its work from
        // construction on; nothing in this class clears it.
        refillRunning.set(true)
    }

    /**
     * Idle placements at NO_FILL priority, recomputed on each access.
     */
    private val noFillAnotherChanceItems: List<PlacementProperties>
        get() = idlePlacements.filter { it.priority == PlacementPriority.NO_FILL }

    /**
     * Builds a new list on each access, so callers get a snapshot that later map writes do not
     * alter.
     */
    val idlePlacements: ArrayList<PlacementProperties>
        get() = placements.values.filterTo(ArrayList(), { it.status == PlacementState.IDLE })

    /**
     * Returns the delay before the next refill attempt when a no-fill placement can still be retried,
     * or null when no attempt is needed.
     */
    fun nextAttemptDelay(): Duration? {
        if (!refillRunning.get()) return null

        // Free loading slots are parallelism minus placements now RUNNING, e.g. parallelism 3 with
        // one running leaves 2.
        val availableSlots = config.timing.parallelism - placements.values.filter { it.status == PlacementState.RUNNING }.size
        // The cast throws ClassCastException if cache is any other AdCacheSource.
        val cacheInstances = (cache as AdInstanceCache).getAllInstances()
        // A retry is considered only with a free slot and fewer cached instances than bidding.max.
        if (availableSlots > 0 && cacheInstances.size < config.bidding.max) {
            // Lowest priority among running placements, or NONE when nothing runs;
            // findNoFillPlacement only looks at NO_FILL or FAILED when they rank above this value.
            val lowestPriority = placements.values
                .filter { it.status == PlacementState.RUNNING }
                .minOfOrNull { it.priority } ?: PlacementPriority.NONE
            if (!findNoFillPlacement(lowestPriority, cacheInstances).isNullOrEmpty()) {
                // The refresher's delay is read as milliseconds.
                return refresher.delay.toDuration(DurationUnit.MILLISECONDS)
            }
        }

        // Reached when no retry is due; the cache-full line is added only once size has reached
        // maxSize.
        logInfo { describeSkippedAttempt(cacheInstances, this) }
        logDebug { describeCache(cacheInstances) }
        val adCache = cache as AdInstanceCache
        if (adCache.size >= adCache.maxSize) {
            XMediatorLogger.info(Category(AdRepoLogger.CACHE_TAG)) { describeCacheFull(this, cacheInstances) }
        }
        return null
    }

    fun isGreedyEcpmEnabled(): Boolean {
        return XMediatorToggles.isAdRepositoryGreedyEcpmEnabled
    }

    fun isNoFillLikeFailureEnabled(): Boolean {
        return XMediatorToggles.isAdRepositoryNoFillLikeFailureEnabled
    }

    fun isNoFillAnotherChanceEnabled(): Boolean {
        return XMediatorToggles.isAdRepositoryNoFillAnotherChanceEnabled
    }

    /**
     * With the another-chance toggle on and the cache below bidding.min, idle NO_FILL placements
     * only get a new time; with it off and the cache at or above bidding.min, they return to idle
     * NORMAL; the other two combinations change nothing.
     */
    fun refreshPlacementStates() {
        val cacheSize = (cache as AdInstanceCache).size
        val anotherChanceEnabled = noFillAnotherChanceCheck()
        when {
            anotherChanceEnabled && cacheSize < config.bidding.min -> noFillAnotherChanceItems
                .forEach { placements[it.id] = it.copy(time = clock.now()) }
            anotherChanceEnabled.not() && cacheSize >= config.bidding.min -> noFillAnotherChanceItems
                .forEach {
                    placements[it.id] = it.copy(
                        status = PlacementState.IDLE,
                        priority = PlacementPriority.NORMAL,
                        time = clock.now()
                    )
                }
        }

        // The reset is skipped while any placement, running or not, ranks below NORMAL.
        if (placements.values.none { it.priority < PlacementPriority.NORMAL }) {
            refresher.reset()
        }
    }

    override fun toString(): String {
        return "AdPlacementProvider($noFillAnotherChanceEnabled)"
    }

    /**
     * Only an IDLE placement ranked above NO_FILL changes: for a full-screen format with
     * fillOnClose it parks in WAITING until onPlacementClosed, otherwise it becomes HIGH. Unknown
     * ids return before the refresh.
     */
    suspend fun onPlacementReady(id: String) {
        val properties = placements[id] ?: return
        if (properties.status == PlacementState.IDLE && properties.priority > PlacementPriority.NO_FILL) {
            if (noFillAnotherChanceEnabled is AdFormat2.FullScreen && properties.fillOnClose) {
                placements[properties.id] = properties.copy(status = PlacementState.WAITING, time = clock.now())
            } else {
                placements[properties.id] = properties.copy(status = PlacementState.IDLE, priority = PlacementPriority.HIGH, time = clock.now())
            }
        }
        refreshPlacementStates()
    }

    /**
     * A WAITING placement becomes idle at HIGH; otherwise, with adRepositoryResetRetryOnClose on,
     * a NO_FILL or FAILED placement is raised to HIGH and keeps its status. Unknown ids return
     * before the refresh.
     */
    suspend fun onPlacementClosed(id: String) {
        val properties = placements[id] ?: return
        when {
            properties.status == PlacementState.WAITING -> {
                placements[properties.id] = properties.copy(status = PlacementState.IDLE, priority = PlacementPriority.HIGH, time = clock.now())
            }
            XMediatorToggles.adRepositoryResetRetryOnClose && properties.priority in listOf(PlacementPriority.NO_FILL, PlacementPriority.FAILED) -> {
                placements[properties.id] = properties.copy(priority = PlacementPriority.HIGH, time = clock.now())
            }
        }
        refreshPlacementStates()
    }

    /**
     * Only a RUNNING placement moves to idle FAILED; the delay increase and the refresh run for
     * any id, even one that is unknown or not running.
     */
    suspend fun onPlacementFailed(id: String) {
        placements[id]
            ?.takeIf { it.status == PlacementState.RUNNING }
            ?.let { placements[id] = it.copy(status = PlacementState.IDLE, priority = PlacementPriority.FAILED, time = clock.now()) }
        refresher.increaseDelay()
        refreshPlacementStates()
    }

    /**
     * Stores a copy of the request over the current entry, so the request's fields replace the
     * map's; chances is reset to 1 on each run.
     */
    fun markRunning(request: PlacementProperties) {
        logDebug { describeAnotherChance(request) }
        placements[request.id] = request.copy(
            status = PlacementState.RUNNING,
            chances = 1,
            time = clock.now()
        )
    }

    /**
     * Below bidding.min cached instances, all NORMAL candidates come back sorted by score.
     * Otherwise, with greedy configured or toggled, only the best-scored candidate that is already
     * cached is returned, and only while it has fewer than bidding.min instances and its weakest
     * instance compares above the strongest instance of every other placement.
     */
    fun findGreedyPlacement(lowestPriority: PlacementPriority, cacheSnapshot: ArrayList<PlacementInstancePair>): List<PlacementProperties>? = when {
        // Nothing is offered while the lowest running placement ranks above NORMAL.
        PlacementPriority.NORMAL < lowestPriority -> null
        else -> filterByPriority(PlacementPriority.NORMAL, cacheSnapshot)
            ?.let { normalPriorities ->
                when {
                    cacheSnapshot.size < config.bidding.min ->
                        sortPlacements(normalPriorities, cacheSnapshot)

                    config.greedy || greedyEcpmCheck() -> {
                        normalPriorities
                            .filter { p -> cacheSnapshot.any { it.placement.placementId == p.id } }
                            .let { sortPlacements(it, cacheSnapshot) }
                            .firstOrNull()
                            ?.let { bestNormalPriority ->
                                val placementInCache = cacheSnapshot.count {
                                    it.placement.placementId == bestNormalPriority.id
                                }

                                when {
                                    // For example, with bidding.min 2 and two cached instances of
                                    // this placement, the result is null.
                                    placementInCache >= config.bidding.min -> null

                                    else -> {
                                        val bestNormalPriorityValue = cacheSnapshot
                                            .filter { request -> request.placement.placementId == bestNormalPriority.id }
                                            .map { request -> InstanceValue(request.instance.ecpm, request.instance.information.priority) }
                                            .minWithOrNull { lhs, rhs -> lhs.compareInstanceValue(rhs) }
                                            ?: return null

                                        val bestHighPriorityValue = cacheSnapshot
                                            .filter { request -> request.placement.placementId != bestNormalPriority.id }
                                            .map { request -> InstanceValue(request.instance.ecpm, request.instance.information.priority) }
                                            .maxWithOrNull { lhs, rhs -> lhs.compareInstanceValue(rhs) }
                                            ?: return null

                                        when {
                                            // The candidate wins only when its lowest value
                                            // compares strictly above the others' highest; a tie
                                            // gives null.
                                            bestNormalPriorityValue.compareInstanceValue(bestHighPriorityValue) > 0 -> {
                                                logDebug { describeGreedy(bestNormalPriority) }
                                                listOf(bestNormalPriority)
                                            }
                                            else -> null
                                        }
                                    }
                                }
                            }
                    }

                    else -> null
                }
            }
    }

    /**
     * NO_FILL is checked first, then FAILED, each only when it ranks above lowestPriority. Below
     * bidding.min all NO_FILL candidates are returned; otherwise the another-chance toggle offers
     * only the first one with chances left. If neither applies, all FAILED candidates are
     * returned, or null.
     */
    fun findNoFillPlacement(
        lowestPriority: PlacementPriority,
        cacheSnapshot: ArrayList<PlacementInstancePair>
    ): List<PlacementProperties>? {
        if (PlacementPriority.NO_FILL > lowestPriority) {
            filterByPriority(PlacementPriority.NO_FILL, cacheSnapshot)?.let { noFillPriorities ->
                when {
                    cacheSnapshot.size < config.bidding.min -> return noFillPriorities
                    noFillAnotherChanceCheck() ->
                        noFillPriorities
                            .firstOrNull { (it.chances ?: 1) > 0 }
                            ?.let { return listOf(it) }
                }
            }
        }

        if (PlacementPriority.FAILED > lowestPriority) {
            filterByPriority(PlacementPriority.FAILED, cacheSnapshot)?.let { failedPriorities ->
                return failedPriorities
            }
        }

        return null
    }

    /**
     * Keeps idle placements of this priority that have multiple set or nothing cached, in their
     * natural order; an empty result becomes null so callers can chain with ?.let.
     */
    fun filterByPriority(
        priority: PlacementPriority,
        cacheSnapshot: ArrayList<PlacementInstancePair>
    ): List<PlacementProperties>? = idlePlacements
        .filter { it.priority == priority }
        .filter { it.multiple || cacheSnapshot.none { request -> request.placement.placementId == it.id } }
        .sorted()
        .takeIf { it.isNotEmpty() }

    fun sortPlacements(
        candidatePlacements: List<PlacementProperties>,
        cacheSnapshot: ArrayList<PlacementInstancePair>
    ): List<PlacementProperties> {
        // comparePlacements scores rhs against lhs, which reverses compareInstanceValue, so the
        // highest-scoring placement comes first.
        return candidatePlacements.sortedWith { lhs, rhs ->
            comparePlacements(lhs, rhs, cacheSnapshot)
        }
    }

    private fun comparePlacements(
        lhs: PlacementProperties,
        rhs: PlacementProperties,
        cacheSnapshot: ArrayList<PlacementInstancePair>
    ) = findRankingScore(cacheSnapshot, rhs.id).compareInstanceValue(findRankingScore(cacheSnapshot, lhs.id))

    private fun findRankingScore(
        cacheSnapshot: List<PlacementInstancePair>,
        placementId: String
    ): InstanceValue {
        // Scores a placement by its first cached instance's ecpm and priority; a placement with
        // nothing cached gets ecpm positive infinity and priority 0.
        return cacheSnapshot.firstOrNull { it.placement.placementId == placementId }?.let { request ->
            InstanceValue(
                request.instance.ecpm,
                request.instance.information.priority
            )
        } ?: InstanceValue(Float.POSITIVE_INFINITY, 0)
    }

    fun logCacheState(cacheInstances: ArrayList<PlacementInstancePair>) =
        logInfo { describeState(cacheInstances, this) }

    /**
     * The message lambda runs only when the logger evaluates its own lambda, and each message gets
     * the tag as a prefix.
     */
    fun logDebug(function: () -> String) = XMediatorLogger.debug(Category(AdRepoLogger.TAG)) { formatDebug(this, function) }
    fun logInfo(function: () -> String) = XMediatorLogger.info(Category(AdRepoLogger.TAG)) { formatInfo(this, function) }

    private companion object {
        private fun describeState(cacheInstances: List<PlacementInstancePair>, provider: AdPlacementProvider) =
            "current { cache_size: ${cacheInstances.size}, placements: ${provider.placements.values} }"

        private fun describeSkippedAttempt(cacheInstances: List<PlacementInstancePair>, provider: AdPlacementProvider) =
            "next attempt not necessary - current { cache_size: ${cacheInstances.size}, placements: ${provider.placements.values} }"

        private fun describeGreedy(bestNormalPriority: PlacementProperties) = "greedy placement $bestNormalPriority"

        private fun describeCache(cacheInstances: List<PlacementInstancePair>) = "placements in cache $cacheInstances"

        private fun describeCacheFull(provider: AdPlacementProvider, cacheInstances: List<PlacementInstancePair>) =
            "${provider.tag} - cache full size ${cacheInstances.size} | placements in cache $cacheInstances"

        private fun describeAnotherChance(request: PlacementProperties) = "another chance for placement $request"

        private fun formatDebug(provider: AdPlacementProvider, function: () -> String) = "${provider.tag} - ${function.invoke()}"

        private fun formatInfo(provider: AdPlacementProvider, function: () -> String) = "${provider.tag} - ${function.invoke()}"
    }
}
