/*
 * Turns a partner entry into a server bidder and gets its server-side bidding parameters, timing
 * both steps. loadBidder gets an adapter creator from the registry and initializes it with the
 * application and the current activity. It then wraps the resulting network, the partner and the
 * init time in a ServerBidWrapper. fetchServerParams takes that wrapper, resolves a
 * ServerBidderAdapter from its network and asks it for params. mapAdapterResponse maps the outcome
 * into a ServerBidResult keyed by partner id and name. The two public calls must run in that
 * order, because fetchServerParams only accepts the wrapper that loadBidder produces.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import android.os.SystemClock
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadErrorMapper
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.utils.logging.Category.Companion.prebid
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider
import java.lang.ref.WeakReference
import kotlin.time.Duration.Companion.milliseconds

internal class ServerBidParamsLoader(
    private val bidderRepository: AdapterRegistry,
    private val clock: UptimeClock,
    private val application: Application,
    private val logTag: String,
    private val paramsSource: BidderNetworkResolver,
    private val activityProvider: ActivityProvider
) {

    /**
     * Returns null, with no error detail, when the registry lookup is not a success or when the
     * initialized network is not a ServerBidderNetwork.
     */
    suspend fun loadBidder(partner: Partner): ServerBidWrapper? {
        val instanceCreatorResult = bidderRepository.getOrLoad(partner.classname)
        if (instanceCreatorResult !is Either.Success) return null

        val serverBidderInitStartTime = SystemClock.uptimeMillis()
        val adapterCreator = instanceCreatorResult.value

        // The activity is held weakly, so the adapter creator's reference does not keep it alive.
        val activityReference = WeakReference<Activity>(activityProvider.provide())
        adapterCreator.initialize(partner, application, activityReference)
        val serverBidderInitEndTime = clock.now()
        // For example, a start of 1000 and an end of 1150 give an initTime of 150, which travels
        // in the wrapper and is added to the params time later.
        val serverBidderInitDuration = serverBidderInitEndTime - serverBidderInitStartTime

        // This check runs only after initialize, so a network that is not a server bidder is still
        // initialized before it is dropped.
        val adapter = adapterCreator.network
        if (adapter !is ServerBidderNetwork) {
            return null
        }

        return ServerBidWrapper(
            serverBidderNetwork = adapter,
            partner = partner,
            initTime = serverBidderInitDuration
        )
    }

    /**
     * Failures come back as an error inside the ServerBidResult, never as a null or a missing
     * result.
     */
    suspend fun fetchServerParams(serverBidWrapper: ServerBidWrapper): ServerBidResult {
        @Suppress("UNCHECKED_CAST")
        val adapterResult = paramsSource.resolve(serverBidWrapper.serverBidderNetwork) as Either<AdapterLoadError, ServerBidderAdapter>
        // Any resolve failure is reported as InvalidConfiguration, whatever the original error
        // was. The duration is initTime alone, because params are never requested.
        if (adapterResult !is Either.Success) {
            return ServerBidResult(
                LoadKey(serverBidWrapper.partner.id, serverBidWrapper.partner.name),
                error(AdapterLoadErrorMapper.toInstanceError(AdapterLoadError.InvalidConfiguration)),
                serverBidWrapper.initTime.milliseconds
            )
        }
        val partner = serverBidWrapper.partner

        XMediatorLogger.info(prebid) {
            "($logTag) (pid:${partner.id}) Starting retrieving server bidding params with partner ${partner.name}"
        }
        // Logs the whole partner through its string form, at debug level only.
        XMediatorLogger.debug(prebid) {
            "($logTag) (pid:${partner.id}) $partner"
        }
        val serverBidderParamsStartTime = SystemClock.uptimeMillis()
        val response = adapterResult.value
            .getServerParams()
        val serverBidderParamsEndTime = clock.now()
        val serverBidderParamsDuration = serverBidderParamsEndTime - serverBidderParamsStartTime

        XMediatorLogger.info(prebid) {
            "($logTag) (pid:${partner.id}) took ${
                serverBidderParamsDuration.milliseconds
            } ms to resolve params"
        }

        // The adapter's AdapterLoadError becomes an InstanceError here, and successful params are
        // wrapped in a ServerBid.
        val serverBidResponse = mapAdapterResponse(partner, response)

        // The duration adds both steps: an init of 150 ms and params taking 300 ms report 450 ms.
        return ServerBidResult(
            LoadKey(partner.id, partner.name),
            when (serverBidResponse) {
                is Either.Error -> {
                    val instanceError = serverBidResponse.error
                    // This warning comes on top of the info line that mapAdapterResponse already
                    // logged for the same failure.
                    XMediatorLogger.warning(prebid) {
                        "($logTag) (pid:${serverBidWrapper.partner.id}) Failed to get server bid params. Error: ${instanceError.message}"
                    }
                    error(instanceError)
                }

                is Either.Success -> success(serverBidResponse.value)
            },
            (serverBidderParamsDuration + serverBidWrapper.initTime).milliseconds
        )
    }

    /**
     * Only logs and maps the outcome, keeping nothing from a successful response except
     * serverParams.
     */
    private fun mapAdapterResponse(
        partner: Partner,
        either: Either<AdapterLoadError, ServerBidderAdapterResponse>
    ): Either<InstanceError, ServerBid> {
        return when (either) {
            is Either.Success -> {
                XMediatorLogger.info(prebid) {
                    "($logTag) (pid:${partner.id}) ${partner.name}: Success getting bid params"
                }
                XMediatorLogger.debug(prebid) {
                    "($logTag) (pid:${partner.id}) ${partner.name}: Success with params: ${either.value.serverParams}"
                }
                success(ServerBid(either.value.serverParams))
            }

            is Either.Error -> {
                val instanceError = AdapterLoadErrorMapper.toInstanceError(either.error)
                XMediatorLogger.info(prebid) {
                    "($logTag) (pid:${partner.id}) ${partner.name}: Failure with error $instanceError"
                }
                error(instanceError)
            }
        }
    }
}
