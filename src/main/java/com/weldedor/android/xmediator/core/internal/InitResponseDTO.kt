package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.plugin.PluginType
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Gson-mapped init response; nullable fields may be absent from the payload and get defaults in
 * toInitConfiguration.
 */
data class InitResponseDTO(
    @SerializedName("partners")
    val partners: List<AdapterInfo>,
    @SerializedName("init_timeout")
    private val initTimeout: Long,
    @SerializedName("auction_timeout")
    private val auctionTimeout: Long,
    @SerializedName("stats")
    private val stats: StatsDTO,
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
    private val adRepositoryConfig: AdRepositoryConfigDto?,
    @SerializedName("mappings")
    private val mappings: Map<String, NetworkGroupDto>?,
    @SerializedName("sbic")
    private val instanceCachingConfig: InstanceCachingConfigDto?,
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
    // Builds the CacheResult from this response plus the given device context; absent sections
    // become null or a fixed default.
    fun toInitConfiguration(
        deviceContext: DeviceContext,
    ) = CacheResult(
        partners = partners.map(AdapterInfo::toPartner),
        auctionTimeout = auctionTimeout,
        initTimeout = initTimeout,
        stats = stats.toDomain(),
        retryConfig = retryLoadConfigurationDTO?.toRetryConfig(),
        economicArea = economicArea?.let(::EconomicArea),
        remoteConfig = remoteConfig,
        isTestDevice = isTestDevice,
        sleepDuration = sleepDuration ?: 10_000L,
        maxSessionBackgroundTime = maxSessionBackgroundTime?.toDuration(DurationUnit.MILLISECONDS),
        abTests = abTests?.map { placement ->
            placement.toPlacementData()
        },
        adRepositoryConfig = adRepositoryConfig?.toAdRepositoryConfig(),
        mappings = mappings?.mapValues { (_, value) -> value.toMapping() } ?: emptyMap(),
        instanceCachingConfig = instanceCachingConfig?.toCacheConfig(),
        eventsConfig = eventsConfig?.toDomain(),
        loggersConfig = loggersConfiguration?.toLoggersConfiguration() ?: LoggersConfiguration.disabled,
        scope = scope,
        viewability = viewability?.mapValues { it.value.toDomain() } ?: emptyMap(),
        sessionCappingConfig = cappingConfiguration?.toConfig(),
        adQualityConfig = adQualityConfiguration?.toPartner(),
        plugins = plugins?.run {
            // Analytics plugins come first, then MMP plugins; a missing list adds nothing, and a
            // missing plugins section gives an empty list.
            analytics.orEmpty().map { it.toDomain(PluginType.ANALYTICS) } +
                mmp.orEmpty().map { it.toDomain(PluginType.MMP) }
        } ?: emptyList(),
        toggles = toggles,
        deviceContext = deviceContext
    )
}
