/*
 * Initializes one partner's adapter and turns its client-side bid slots into bid results. The
 * adapter creator is loaded by class name, then initialized and timed with the partner's params
 * plus its bid config. Only a network that is a ClientBidderNetwork goes on to bidding. When
 * loading fails or the network is not a client bidder, a single InvalidClassname result is
 * returned instead. Otherwise every slot in the bid config entries whose key matches the handler's
 * network name is bid on through the handler, and all of them share the measured init time.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.os.SystemClock
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import java.lang.ref.WeakReference
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Initializes the partner's adapter and requests a client-side bid for each of its bid slots.
 */
internal class FetchBidsLambda(val handler: BidRequestHandler, val partner: Partner) {
    suspend operator fun invoke(): List<BidResult> {
        val clientNetwork = run {
            val adapterCreatorResult = handler.adapterLoader.getOrLoad(partner.classname)
            when (adapterCreatorResult) {
                is Either.Success -> {
                    val adapterCreator = adapterCreatorResult.value
                    // The init result is dropped by this destructuring; only the duration is kept.
                    val (duration, _) = with(handler.clock) {
                        val start = SystemClock.uptimeMillis()
                        // Params are copied, and the bid config, if present, is added under
                        // "bid_slots", replacing any param with that name.
                        val params = partner.params.toMutableMap() + buildMap {
                            putAll(partner.bidConfig?.let { mapOf("bid_slots" to it) }.orEmpty())
                        }
                        val initResult = adapterCreator.initialize(
                            partner.copy(params = params),
                            handler.application,
                            WeakReference<Activity>(handler.activityProvider.provide())
                        )
                        (now() - start).toDuration(DurationUnit.MILLISECONDS) to initResult
                    }
                    when (adapterCreator.network) {
                        is ClientBidderNetwork -> duration.inWholeMilliseconds to (adapterCreator.network as ClientBidderNetwork)
                        else -> 0L to null
                    }
                }
                else -> 0L to null
            }
        }.takeIf { it.second != null && partner.bidConfig != null }
            ?: return partner.bidConfig!!.values.first().first().let {
                listOf(
                    BidResult(BidSlotBinding(partner.id, partner.name, it), InstanceError.InvalidClassname.error(), Duration.ZERO)
                )
            }

        // Example: bid config {netA: [s1, s2], netB: [s3]} with network name netA yields requests
        // for s1 and s2, both carrying the same init time.
        return partner.bidConfig.orEmpty()
            .filter { (networkName, _) -> networkName == handler.networkName }
            .mapNotNull { (_, slots) ->
                ClientBidSlotWrapper(slots, partner, clientNetwork.second as ClientBidderNetwork, clientNetwork.first)
            }
            .flatMap { (bidSlots, partner, clientNetwork, initTimeMs) ->
                bidSlots.map {
                    with(handler) { requestBid(clientNetwork, it as BidSlot, partner, initTimeMs) }
                }
            }
    }
}
