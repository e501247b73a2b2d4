/*
 * Holds the init response that Gson reads from JSON, and turns it into the domain InitResponse
 * through toInitConfiguration. Only partners, userContext and cacheTtl are public, so callers
 * reach every other field through that conversion. Sections the server leaves out are handled in
 * three ways: nullable ones stay null, maps and lists become empty, and a few get fixed defaults.
 * Those defaults are a 10 000 ms pacing sleep and disabled loggers.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.plugin.PluginType
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Some JSON keys differ from the field names, such as "ar", "sbic", "loggers" and "context", so
 * renaming a field is safe but changing a SerializedName value breaks parsing. The two timeouts
 * are copied as raw Long values. maxSessionBackgroundTime is read as milliseconds, so 30000
 * becomes a 30-second Duration. The mappings and viewability maps keep their keys, and only their
 * values are converted.
 */
internal data class InitResponseDTO(
    @SerializedName("partners")
    val partners: List<AdapterInfo>,
    @SerializedName("init_timeout")
    private val initTimeout: Long,
    @SerializedName("auction_timeout")
    private val auctionTimeout: Long,
    @SerializedName("stats")
    private val stats: StatsConfig,
    @SerializedName("retry_load")
    private val retryLoadConfigurationDTO: RetryLoadConfigurationDTO?,
    @SerializedName("toggles")
    private val toggles: Set<String>,
    @SerializedName("economic_area")
    private val economicArea: String?,
    @SerializedName("remote_config")
    private val remoteConfig: Map<String, Any>?,
    @SerializedName("is_test_device")
    private val isTestDevice: Boolean?,
    @SerializedName("sleep_duration")
    private val sleepDuration: Long?,
    @SerializedName("max_session_background_time")
    private val maxSessionBackgroundTime: Long?,
    @SerializedName("ab_tests")
    private val abTests: List<PlacementResponse>?,
    @SerializedName("ar")
    private val adRepositoryConfig: AdRepositoryConfigDTO?,
    @SerializedName("mappings")
    private val mappings: Map<String, NetworkGroupDto>?,
    @SerializedName("sbic")
    private val instanceCachingConfig: InstanceCachingConfigDTO?,
    @SerializedName("events_config")
    private val eventsConfig: EventsConfigDTO?,
    @SerializedName("loggers")
    private val loggersConfiguration: LoggersConfigDto?,
    @SerializedName("scope")
    private val scope: String?,
    @SerializedName("viewability")
    private val viewability: Map<String, ViewabilityConfigDTO>?,
    @SerializedName("capping")
    private val cappingConfiguration: RulesConfigDto?,
    @SerializedName("ad_quality")
    private val adQualityConfiguration: AdapterInfo?,
    @SerializedName("plugins")
    private val plugins: PluginsDto?,
    @SerializedName("context")
    val userContext: UserContextDto?,
    @SerializedName("cache_ttl")
    val cacheTtl: Long?,
) {
    // Builds the InitResponse from this response plus the given fallback strategy; absent sections
    // become null or a fixed default.
    fun toInitConfiguration(
        fallbackStrategy: FallbackStrategy,
    ) = InitResponse(
        partners = partners.map(AdapterInfo::toPartner),
        auctionTimeout = auctionTimeout,
        initTimeout = initTimeout,
        stats = stats.toDomain(),
        retryLoadConfiguration = retryLoadConfigurationDTO?.toRetryConfig(),
        economicArea = economicArea?.let(::EconomicArea),
        remoteConfig = remoteConfig,
        isTestDevice = isTestDevice,
        pacingSleepDuration = sleepDuration ?: 10_000L,
        maxSessionBackgroundTime = maxSessionBackgroundTime?.toDuration(DurationUnit.MILLISECONDS),
        abTests = abTests?.map { placement ->
            placement.toPlacementData()
        },
        adRepositoryConfig = adRepositoryConfig?.toAdRepositoryConfig(),
        mappings = mappings?.mapValues { (_, value) -> value.toMapping() } ?: emptyMap(),
        instanceCachingConfig = instanceCachingConfig?.toCacheConfig(),
        eventsConfig = eventsConfig?.toDomain(),
        loggersConfiguration = loggersConfiguration?.toLoggersConfiguration() ?: LoggersConfiguration.disabled,
        scope = scope,
        viewabilityConfigurations = viewability?.mapValues { it.value.toDomain() } ?: emptyMap(),
        cappingConfiguration = cappingConfiguration?.toConfig(),
        adQualityConfiguration = adQualityConfiguration?.toPartner(),
        plugins = plugins?.run {
            // Analytics plugins come first, tagged ANALYTICS, and MMP plugins follow, tagged MMP.
            // A missing list counts as empty. For example, 2 analytics and 1 mmp entry give 3
            // plugins, with the analytics ones first.
            analytics.orEmpty().map { it.toDomain(PluginType.ANALYTICS) } +
                mmp.orEmpty().map { it.toDomain(PluginType.MMP) }
        } ?: emptyList(),
        toggles = toggles,
        fallbackStrategy = fallbackStrategy
    )
}
