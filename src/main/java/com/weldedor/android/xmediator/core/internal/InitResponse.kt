/*
 * Immutable bundle of initialization settings: partners, timeouts, stats, remote config,
 * test-device status, A/B tests, repository, caching, events, logging, capping and ad-quality
 * settings, plugins, toggles and the fallback strategy.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import kotlin.time.Duration

/**
 * Nullable fields can be null; the collection-typed fields such as mappings,
 * viewabilityConfigurations, plugins and toggles are non-null but may be empty.
 */
internal data class InitResponse(
    val partners: List<Partner>,
    val initTimeout: Long,
    val auctionTimeout: Long,
    val stats: StatsSnapshot,
    val retryLoadConfiguration: RetryConfig?,
    val economicArea: EconomicArea?,
    val remoteConfig: Map<String, Any>?,
    val isTestDevice: Boolean?,
    val pacingSleepDuration: Long,
    val maxSessionBackgroundTime: Duration?,
    val abTests: List<ABTest2>?,
    val adRepositoryConfig: AdRepositoryConfig?,
    val mappings: Map<String, Any>,
    val instanceCachingConfig: InstanceCachingConfig?,
    val eventsConfig: EventsSettings?,
    val loggersConfiguration: LoggersConfiguration,
    val scope: String?,
    val viewabilityConfigurations: Map<String, Any?>,
    val cappingConfiguration: CappingSettings?,
    val adQualityConfiguration: Partner?,
    val plugins: List<Plugin>,
    val toggles: Set<String>,
    val fallbackStrategy: FallbackStrategy
)
