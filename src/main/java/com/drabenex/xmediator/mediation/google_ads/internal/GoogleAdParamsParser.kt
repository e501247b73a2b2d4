/*
 * Parses a waterfall instance's raw param map into GoogleLoadParams, which each network does
 * before building an adapter. Only the ad unit can fail the parse. Every other field falls back to
 * null, false or a fixed default when it is absent or of the wrong type.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlin.time.Duration.Companion.seconds

typealias AdPolicy = GoogleLoadParams
typealias AdapterEventSink = AdapterLogger
typealias ExpirationListenerSlot = ExpirationListenerHolder

/** The name an adapter's log lines start with: its instance's uuid. */
val GoogleLoadParams.logName: String? get() = uuid

/** The instance id an adapter's log lines carry. */
val GoogleLoadParams.logDetail: String? get() = iid

/**
 * Reads a waterfall instance's params (all strings, as the backend sends them, plus the engine's
 * consent keys and custom properties) into [GoogleLoadParams]. The ad unit is required; a flag is on
 * when its key is present.
 */
object GoogleAdParamsParser {
    fun parse(params: Map<String, Any>): Either<AdapterLoadError, GoogleLoadParams> {
        // placement_id must be a non-blank String; a missing, non-String or whitespace-only value
        // such as "  " fails as InvalidConfiguration.
        val adUnitId = (params["placement_id"] as? String)?.takeIf { it.isNotBlank() }
            ?: return AdapterLoadError.InvalidConfiguration.error()
        // Custom targeting, key-values and the three eCPM calculation switches are fixed off.
        // Numbers parse leniently: "abc" for ad_choices_position gives null, and expiration_time
        // "3600" becomes a one-hour Duration. Flag keys count by presence alone, so "false" still
        // enables them. User custom properties are kept only when given as a Map, with their keys
        // turned into strings.
        return GoogleLoadParams(
            adUnitId = adUnitId,
            isTest = (params["test"] as? String).toBoolean(),
            uuid = params["uuid"] as? String,
            iid = params["iid"] as? String,
            partnerName = params["partner_name"] as? String,
            customTargeting = null,
            userCustomProperties = (params["adapter_user_custom_properties"] as? Map<*, *>)
                ?.entries?.associate { (key, value) -> key.toString() to value },
            adString = params["adm"] as? String,
            adStringUrl = params["adm_url"] as? String,
            consent = ConsentState.from(params),
            mediationName = params["mediation_name"] as? String ?: "XMediator",
            blockDescendantsFocusability = params.containsKey("adapter_google_block_descendants_focusability"),
            auctionId = params["auction_id"] as? String,
            useReportedEcpm = params.containsKey("adapter_google_use_reported_ecpm"),
            useImpressionEcpm = params.containsKey("adapter_google_use_impression_ecpm"),
            useActivityContext = params.containsKey("adapter_google_use_activity_context"),
            calculateEcpmLegacyEnabled = false,
            calculateEcpmRecursiveEnabled = false,
            calculateEcpmRecursiveFallbackEnabled = false,
            useAllCustomProperties = params.containsKey("adapter_google_use_all_custom_properties"),
            adChoicesPosition = (params["ad_choices_position"] as? String)?.toIntOrNull(),
            mediaAspectRatio = (params["media_aspect_ratio"] as? String)?.toIntOrNull(),
            expirationTime = (params["expiration_time"] as? String)?.toLongOrNull()?.seconds,
            customKeyVals = null,
            useHardAdapterReference = params.containsKey("adapter_google_hard_reference"),
        ).success()
    }
}
