/*
 * Gets client-side bids from partner networks. For a partner and bid slot, requestBid reads a
 * consent snapshot, loads the bidder adapter with it, asks the adapter for bids, and wraps the
 * outcome with a slot binding and an elapsed time into a BidResult. mapBidResult turns the adapter
 * response into a ClientBid. It keeps local params in the shared LocalParamsStore under a
 * generated id that travels in the bid's params. Load or bid failures become InstanceError values
 * rather than exceptions.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import android.os.SystemClock
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.getValue
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider
import java.util.UUID
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class BidRequestHandler(
    internal val networkName: String,
    internal val adapterLoader: AdapterRegistry,
    private val adapterResolver: BidderNetworkLoader,
    private val consentRepository: ConsentSnapshotProvider,
    internal val clock: UptimeClock,
    internal val application: Application,
    private val instanceLabel: String,
    internal val activityProvider: ActivityProvider
) {
    /** The partner's client bids, one per bid slot of this placement. */
    suspend fun fetchBidsInParallel(partner: Partner): List<BidResult> = FetchBidsLambda(this, partner)()


    /**
     * Adapter failures do not throw: a failed adapter load returns a BidResult carrying the
     * InstanceError, timed with currentElapsedTime alone.
     */
    suspend fun requestBid(
        clientBidderNetwork: ClientBidderNetwork,
        slot: BidSlot,
        bidderInfo: Partner,
        currentElapsedTime: Long
    ): BidResult {

        // Consent is read fresh on every call, so each adapter load sees the current consent
        // state.
        val consentSnapshot = consentRepository.buildSnapshotSuspend()

        val consentConfiguration = ConsentConfiguration(
            hasUserConsent = consentSnapshot.consentInformation.hasUserConsent,
            doNotSell = consentSnapshot.consentInformation.doNotSell,
            economicArea = consentSnapshot.economicArea,
            isChildDirected = consentSnapshot.consentInformation.isChildDirected
        )

        // The loader's result is read as either an AdapterLoadError or a ready BidderAdapter.
        @Suppress("UNCHECKED_CAST")
        val bidderResult = adapterResolver.load(clientBidderNetwork, slot, consentConfiguration) as Either<AdapterLoadError, BidderAdapter>

        when (bidderResult) {
            is Either.Success -> {
                XMediatorLogger.info(Category.prebid) { describeBidStart(bidderInfo) }
                XMediatorLogger.debug(Category.prebid) { describeBidRequest(bidderInfo) }

                val loadStartTime = SystemClock.uptimeMillis()

                val bidResult = bidderResult.value.getBids()

                // Bid time is the time since loadStartTime on clock plus the caller's
                // currentElapsedTime; e.g. clock.now() 1500, loadStartTime 1200 and
                // currentElapsedTime 50 give 350 ms. The Duration round trip leaves the
                // whole-millisecond value unchanged.
                val bidTimeWithCurrentElapsedTime =
                    (clock.now() - loadStartTime).toDuration(DurationUnit.MILLISECONDS).inWholeMilliseconds + currentElapsedTime

                val bidTimeDuration = bidTimeWithCurrentElapsedTime.toDuration(DurationUnit.MILLISECONDS)

                val result = mapBidResult(bidderInfo, bidResult)

                // A failed bid has no response value, so the partner name is used as the tracking
                // name.
                val trackName = bidResult.getValue()?.trackName ?: bidderInfo.name
                XMediatorLogger.info(Category.prebid) { describeBidSuccess(bidderInfo, bidTimeDuration, trackName) }

                // The binding keys the result by partner id, tracking name and slot.
                val binding = BidSlotBinding(bidderInfo.id, trackName, slot)

                return BidResult(binding, result, bidTimeDuration)
            }

            is Either.Error -> {
                XMediatorLogger.warning(Category.prebid) { describeBidFailure(bidderInfo, bidderResult) }

                val binding = BidSlotBinding(bidderInfo.id, bidderInfo.name, slot)

                // No bid was made, so the reported time is only the elapsed time passed in.
                return BidResult(
                    binding,
                    bidderResult.error.toInstanceError().error(),
                    currentElapsedTime.toDuration(DurationUnit.MILLISECONDS)
                )
            }
        }
    }

    /**
     * Logs and converts one adapter response; a success also writes an entry into LocalParamsStore
     * as a side effect.
     */
    fun mapBidResult(
        bidderInfo: Partner,
        either: Either<AdapterLoadError, BidderAdapterResponse>
    ): Either<InstanceError, ClientBid> {
        when (either) {
            is Either.Success -> {
                XMediatorLogger.info(Category.prebid) { describeBidWithCpm(bidderInfo, either) }

                val value = either.value

                // Local params stay in memory; only their generated id travels with the server params
                val localParams = value.localParams
                // A random UUID per bid keeps each bid's local params in a separate store entry.
                val localParamsId = UUID.randomUUID().toString()
                // Entries whose value is null are dropped before storing.
                LocalParamsStore.params[localParamsId] = localParams.mapNotNull { (key, param) -> param?.let { key to it } }.toMap()
                // Server params are added second, so a server key named local_params_id would
                // replace the generated id.
                val params = mapOf("local_params_id" to localParamsId) + value.serverParams

                return ClientBid(value.ecpm, params).success()
            }

            is Either.Error -> {
                // The adapter error is converted and logged before being returned as the error
                // side.
                val instanceError = either.error.toInstanceError().also {
                    XMediatorLogger.info(Category.prebid) { describeInstanceError(bidderInfo, it) }
                }

                return instanceError.error()
            }
        }
    }

    private fun describeBidSuccess(
        bidderInfo: Partner,
        bidTime: Duration,
        trackName: String
    ) =
        "($instanceLabel) (pid:${bidderInfo.id}) Bidding success in ${bidTime.inWholeMilliseconds} ms with tracking name $trackName"

    private fun describeBidStart(bidderInfo: Partner) =
        "($instanceLabel) (pid:${bidderInfo.id}) Starting bidding with partner ${bidderInfo.name}"

    private fun describeBidRequest(bidderInfo: Partner) =
        "($instanceLabel) (pid:${bidderInfo.id}) $bidderInfo"

    private fun describeBidFailure(
        bidderInfo: Partner,
        result: Either.Error<AdapterLoadError>
    ) = "($instanceLabel) (pid:${bidderInfo.id}) $bidderInfo failed with error ${result.error}"

    private fun describeBidWithCpm(
        bidderInfo: Partner,
        either: Either.Success<BidderAdapterResponse>
    ) = "($instanceLabel) (pid:${bidderInfo.id}) Success with CPM ${either.value.ecpm}"

    private fun describeInstanceError(bidderInfo: Partner, error: InstanceError) =
        "($instanceLabel) (pid:${bidderInfo.id}) Failure with error $error"
}
