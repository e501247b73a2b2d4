/*
 * Holds the SDK's feature toggles as plain strings and turns them into boolean switches, a parsed
 * timeout, logger category levels, autorefresh checks and a config suffix. Every read draws on two
 * concurrent sorted sets: one filled by setToggles and the other by setInternalToggles. A name
 * that is present in either set counts as enabled. Each property recomputes from the current sets
 * on every access, so a replaced toggle set takes effect on the next read with no caching or
 * notification. Many getters negate the lookup of a name ending in "disabled", which leaves the
 * feature on until that name arrives; others read an opt-in name directly, and a few are combined
 * with app_disabled or with a parent switch.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.weldedor.android.xmediator.core.internal.LevelComparator
import java.util.Locale
import java.util.concurrent.ConcurrentSkipListSet
import kotlin.jvm.JvmStatic

internal object XMediatorToggles {
    /**
     * Toggles received through setToggles. The skip-list set keeps them in natural string order
     * and can be read from any thread while another thread replaces its contents.
     */
    private val remoteToggles = ConcurrentSkipListSet<String>()
    /**
     * Toggles from setInternalToggles. They are kept apart from remoteToggles so that each source
     * can be replaced without wiping the other.
     */
    private val internalToggles = ConcurrentSkipListSet<String>()

    /**
     * Exact, case-sensitive membership test. Neither set takes precedence, so a toggle in one set
     * cannot cancel a toggle in the other; it can only add. When both sets are empty, every lookup
     * is false.
     */
    internal fun isEnabled(toggle: String) = remoteToggles.contains(toggle) || internalToggles.contains(toggle)

    /**
     * Together with parseWaterfallCallTimeoutSeconds, this turns a name such as
     * "waterfall_call_timeout_30" into 30. A suffix that is not a whole number, such as
     * "waterfall_call_timeout_abc", gives null, while 0 is kept as a valid value.
     */
    private fun String.isWaterfallCallTimeoutToggle() = startsWith("waterfall_call_timeout_")

    // Negative timeouts are ignored
    private fun parseWaterfallCallTimeoutSeconds(toggle: String): Long? =
        toggle.removePrefix("waterfall_call_timeout_").toLongOrNull()?.takeIf { it >= 0L }

    /**
     * Level and category toggles carry their payload after a fixed prefix. Only the prefix is
     * stripped, so the remainder is passed on in its original case.
     */
    private fun String.isRemoteLevelToggle() = startsWith("remote_level_")

    private fun extractRemoteLevelName(toggle: String) = toggle.removePrefix("remote_level_")

    /**
     * Suffixes that Level.fromStringOrNull cannot map come back as null and are dropped by the
     * mapNotNull in extractLoggerCategories.
     */
    private fun parseRemoteLevel(name: String) = Level.fromStringOrNull(name)

    private fun String.isRemoteCategoryToggle() = startsWith("remote_category_")

    private fun extractRemoteCategoryName(toggle: String) = toggle.removePrefix("remote_category_")

    /**
     * Builds the remote logger configuration: one level, chosen from all remote_level_ toggles, is
     * applied to every category named by a remote_category_ toggle. Both passes read the union of
     * remote and internal toggles.
     */
    internal fun extractLoggerCategories(): Map<Category, Level> {
        // When several valid level toggles exist, the one that LevelComparator orders first wins.
        // With no valid level toggle, the elvis falls back to Level.NONE.
        val sharedLevel = all.asSequence()
            .filter { it.isRemoteLevelToggle() }
            .map { extractRemoteLevelName(it) }
            .mapNotNull {
                parseRemoteLevel(it)
            }
            .sortedWith(LevelComparator())
            .firstOrNull() ?: Level.NONE

        // A NONE result gives an empty map even when category toggles are present. It makes no
        // difference whether NONE comes from having no level toggle or from a toggle that parses
        // to NONE. Category toggles without a usable level therefore produce no entries.
        if (sharedLevel == Level.NONE) {
            return emptyMap()
        }

        // Example: the toggles {"remote_level_<L>", "remote_category_ads", "remote_category_net"},
        // where <L> is a parsable level, give Category("ads") and Category("net"), both mapped to
        // that level. Category names are not checked, and associateWith keeps one entry per equal
        // key.
        return all.asSequence()
            .filter { it.isRemoteCategoryToggle() }
            .map { extractRemoteCategoryName(it) }
            .map { Category(it) }
            .toList()
            .associateWith { sharedLevel }
    }

    // region Replaceable toggles
    val all: Set<String> get() = remoteToggles + internalToggles
    val sdkStateEventEnabled get() = isEnabled("sdk_state_event")
    /**
     * Default-on: this stays true unless remote_logger_v2_disabled arrives.
     */
    val isRemoteLoggerV2Enabled get() = !isEnabled("remote_logger_v2_disabled")
    val isAppEnabled get() = !isAppDisabled
    /**
     * app_disabled is the master switch. isAppEnabled is its negation, and several getters below
     * combine it with their own flags.
     */
    internal val isAppDisabled get() = isEnabled("app_disabled")
    /**
     * CMP and logger each have an escape toggle that keeps them on while app_disabled is set.
     * Without app_disabled, the escape toggle has no effect because isAppEnabled is already true.
     */
    val isCMPEnabled get() = isAppEnabled || isEnabled("app_disabled_ignored_by_cmp")
    val isLoggerEnabled get() = isAppEnabled || isEnabled("app_disabled_ignored_by_logger")
    /**
     * Both conditions must hold, so app_disabled turns segmentation off whatever
     * purchases_segmentation_disabled says.
     */
    val isPurchasesSegmentationEnabled get() = isAppEnabled && !isEnabled("purchases_segmentation_disabled")
    val isPurchasesNotificationEnabled get() = !isEnabled("purchases_notify_to_api_disabled")
    /**
     * Child of isPurchasesNotificationEnabled: purchases_notify_to_api_disabled on its own also
     * turns this off.
     */
    val isPurchasesNotifyUnconvertedEnabled get() = !isEnabled("purchases_notify_unconverted_disabled") && isPurchasesNotificationEnabled
    val isPurchaseTransactionIdEnabled get() = !isEnabled("purchase_transaction_id_disabled")
    val isInstanceCachingEnabled get() = !isEnabled("instance_caching_disabled")
    /**
     * Depends on isInstanceCachingEnabled, so instance_caching_disabled also switches off the
     * already-loaded variant.
     */
    val isInstanceCachingAlreadyLoadedEnabled get() = !isEnabled("instance_caching_already_loaded_disabled") && isInstanceCachingEnabled
    val isInstanceCachingX3MOnlyEnabled get() = !isEnabled("instance_caching_x3m_only_disabled")
    val isInstanceSoftTimeoutEnabled get() = !isEnabled("instance_soft_timeout_disabled")
    val isNativeAdsForceRefreshOnPresentEnabled
        get() = !isEnabled("native_ads_force_refresh_on_present_disabled")
    val isNativeAdsForceRefreshAwaitImpressionEnabled
        get() = !isEnabled("native_ads_force_refresh_await_impression_disabled")
    val isDebuggerSuiteEnabled get() = !isEnabled("xmediator_debugger_suite_disabled")
    /**
     * Live testing requires the debugger suite, so xmediator_debugger_suite_disabled disables it
     * too.
     */
    val liveTestingEnabled get() = !isEnabled("xmediator_live_testing_disabled") && isDebuggerSuiteEnabled
    val isDebuggerSuiteShakeDetectionEnabled get() = !isEnabled("xmediator_debugger_suite_shake_detection_disabled")
    val isDebuggingSuiteEventViewerEnabled get() = !isEnabled("debugging_suite_event_viewer_disabled")
    val isCleanSavedIsChildDirectedEnabled get() = isEnabled("xmediator_clean_saved_is_child_directed_enabled")
    /**
     * Raw lookup, not negated: true here means the toggle xmediator_remote_logging_disabled is
     * present.
     */
    val isRemoteLoggingDisabled get() = isEnabled("xmediator_remote_logging_disabled")
    val isTrackRevenuePrecisionEnabled get() = !isEnabled("track_revenue_precision_disabled")
    val isIAFForceRequireTargetValueEnabled get() = isEnabled("iaf_force_require_target_value")
    val isIAFV2ExtrasEnabled get() = !isEnabled("iaf_v2_extras_disabled")
    val isIafDelayBetweenAdsEnabled get() = !isEnabled("iaf_v2_delay_between_ads_disabled")
    val isIafV2BackgroundEnabled get() = !isEnabled("iaf_v2_background_disabled")
    val isImpressionDatabaseEventsEnabled get() = !isEnabled("impression_db_events_disabled")
    val isImpressionDbCleanupEnabled get() = !isEnabled("impression_db_cleanup_disabled")
    val isCdnFallbackEnabled get() = !isEnabled("fallback_mediation_disabled")
    /**
     * Init fallback needs the general CDN fallback, so fallback_mediation_disabled turns both off.
     */
    val isInitCdnFallbackEnabled get() = !isEnabled("init_cdn_fallback_disabled") && isCdnFallbackEnabled
    internal val isCappingEnabled get() = !isEnabled("capping_disabled")
    val isCappingCheckIdleToLoaded get() = !isEnabled("capping_check_idle_to_loaded_disabled")
    val isBehavioralStatsReportEnabled get() = !isEnabled("behavioral_stats_report_disabled")
    val isSegmentationSessionStatsEnabled get() = !isEnabled("segmentation_session_stats_disabled")
    /**
     * Raw lookup like isRemoteLoggingDisabled: true means the disable toggle is present.
     */
    val isFixExpirationWithFillOnCloseDisabled get() = isEnabled("ad_repository_fix_expiration_with_fill_on_close_disabled")
    val isAdRepositoryNoFillLikeFailureEnabled get() = isEnabled("ad_repository_no_fill_like_failure")
    val isAdRepositoryNoFillAnotherChanceEnabled get() = isEnabled("ad_repository_no_fill_another_chance")
    val isAdRepositoryForceBannerSizePhoneEnabled get() = isEnabled("ad_repository_force_banner_size_phone")
    val isAdRepositoryGreedyEcpmEnabled get() = isEnabled("ad_repository_greedy_ecpm")
    val adRepositoryResetRetryOnClose get() = isEnabled("ad_repository_reset_retry_on_close")
    internal val isUseSettingsPlacementsEnabled get() = !isEnabled("use_settings_placements_disabled")
    val isSingleFlightInitializationEnabled get() = !isEnabled("single_flight_initialization_disabled")
    val isAllowBannerReloadingEnabled
        get() = !isEnabled("xmediator_allow_banner_ads_reloading_disabled")
    val isDetailedCrashReportEnabled get() = isEnabled("detailed_crash_report")
    /**
     * Requires two opt-in toggles: fullscreen_ads_manual_reloading and
     * fullscreen_bypass_state_machine. The second is read through fullscreenByPassStateMachine,
     * declared further down. Because getters run only on access, that order of declaration does
     * not matter.
     */
    val isFullscreenAdsManualReloadingEnabled
        get() = isEnabled("fullscreen_ads_manual_reloading") && fullscreenByPassStateMachine
    val isFullscreenEventDetectorOnlyTrack get() = isEnabled("fullscreen_event_detector_only_track")
    val isFullscreenEventDetector get() = isEnabled("fullscreen_event_detector")
    val isFullscreenShowTimeoutDestroyEnabled
        get() = !isEnabled("fullscreen_show_timeout_destroy_disabled")
    val isDestroyAdapterLeakFixEnabled get() = !isEnabled("destroy_adapter_leak_fix_disabled")
    val isIgnoreReportedEcpmZeroEnabled get() = !isEnabled("ignore_reported_ecpm_zero_disabled")
    val isAppEventTrackerEnabled get() = !isEnabled("app_event_tracker_disabled")
    val isLoggerLocalConfigurationHardcodeEnabled get() = isEnabled("logger_local_configuration_hardcode")
    val isLoggerRemoteConfigurationHardcodeEnabled get() = isEnabled("logger_remote_configuration_hardcode")
    val isSendReportsRetryEnabled get() = !isEnabled("xmediator_send_error_reports_retry_disabled")
    val isNetworkAutorefreshConfigurationEnabled get() = !isEnabled("network_autorefresh_configuration_disabled")
    val isPluginInitializerEnabled get() = isEnabled("plugin_initializer")
    val isPluginAnalyticsServiceEnabled get() = isEnabled("plugin_analytics_service")
    internal val isPluginAnalyticsEventRoutingEnabled get() = isEnabled("plugin_analytics_event_routing")
    val isPluginMmpServiceEnabled get() = isEnabled("plugin_mmp_service")
    internal val isPluginMmpTrackAttributionEnabled get() = isEnabled("plugin_mmp_track_attribution")
    val isMetaViaAdMobDebugEnabled get() = isEnabled("xmediator_is_meta_via_admob_debug_enabled")

    val waterfallExtraTime get() = isEnabled("waterfall_extra_time")
    val isCleanWaterfallCacheEnabled get() = isEnabled("clean_waterfall_cache")
    val isInitFallbackReadEnabled get() = !isEnabled("init_fallback_read_disabled")
    val isInitFallbackWriteEnabled get() = isEnabled("init_fallback_write")
    val isInitFallbackHeaderEnabled get() = isEnabled("init_fallback_header")
    val isSingleLoadForSimplifiedAdsEvaluatorEnabled
        get() = !isEnabled("health_check_single_load_disabled")

    /**
     * Smallest valid value across all waterfall_call_timeout_ toggles; for example, _30 and _10
     * give 10. The result is null when none parses, so callers must handle the absent case.
     */
    val waterfallCallTimeoutSeconds: Long?
        get() = all.asSequence()
            .filter { it.isWaterfallCallTimeoutToggle() }
            .mapNotNull { parseWaterfallCallTimeoutSeconds(it) }
            .minOrNull()

    val isWaterfallCachePruneEnabled get() = !isEnabled("waterfall_cache_prune_disabled")
    val trackingErrorEnabled get() = !isEnabled("tracking_error_disabled")

    val isNetworkAwareRetryEnabled get() = isEnabled("network_aware_retry_enabled")
    val isNetworkAwareInitGatingEnabled get() = isEnabled("network_aware_init_gating_enabled")
    val isBannerNetworkAwareRetryEnabled get() = isEnabled("banner_network_aware_retry_enabled")
    val isBannerManualLoadForceAutorefreshEnabled get() = isEnabled("banner_manual_load_force_autorefresh")
    val isAdQualityEnabled get() = !isEnabled("ad_quality_service_disabled")
    val fullscreenCheckAdapterIsReady get() = isEnabled("fullscreen_check_adapter_is_ready")
    val isAdExpirationEventEnabled get() = !isEnabled("ad_expiration_event_disabled")
    val isAdExpirationReloadCheckFlagEnabled get() = !isEnabled("ad_expiration_check_reload_flag_disabled")
    val isAdExpirationBannerEnabled get() = isEnabled("ad_expiration_banner")
    val isAdReportedExpirationEnabled get() = !isEnabled("ad_reported_expiration_disabled")

    val excludeUnknownHostExceptionEnabled get() = isEnabled("exclude_unknown_host")
    val initErrorTrackingEnabled get() = !isEnabled("init_error_tracking_disabled")
    val adapterVersionsEnabled get() = !isEnabled("xmediator_adapter_versions_disabled")
    val isHealthCheckEnabled get() = isEnabled("health_check")
    val isHealthCheckAutoBadgeEnabled get() = isEnabled("health_check_auto_badge")
    val isHealthCheckBadgeToggleEnabled get() = !isEnabled("health_check_badge_toggle_disabled")
    val isHealthCheckBadgeDirectNavEnabled get() = !isEnabled("health_check_badge_direct_nav_disabled")
    val isHealthCheckAnalysisEnabled get() = isEnabled("health_check_analysis")
    val isHealthCheckDebuggingSuiteEnabled get() = isEnabled("health_check_debugging_suite")

    val isGlobalCircuitBreakerEnabled get() = !isEnabled("global_circuit_breaker_disabled")
    /**
     * A separate opt-in that is not combined here with isGlobalCircuitBreakerEnabled, so each one
     * is read on its own.
     */
    val isGlobalCircuitBreakerWaterfallOnlyEnabled get() = isEnabled("global_circuit_breaker_waterfall_only")

    val isCbReturnsCachedOnOpenEnabled get() = !isEnabled("cb_returns_cached_on_open_disabled")
    val isUserContextDataEnabled get() = !isEnabled("user_context_data_disabled")
    val isTimeSinceLastAdViewedEnabled get() = !isEnabled("time_since_last_ad_viewed_disabled")
    val isCircuitBreakerEnabled get() = !isEnabled("xmediator_is_circuit_breaker_disabled")
    val reportedEcpmOverride get() = !isEnabled("reported_ecpm_override_disabled")
    val devicePropertiesEnabled get() = !isEnabled("xmediator_device_properties_tracking_disabled")
    val isResendLoadCallbackEnabled get() = !isEnabled("resend_load_callback_disabled")

    val isApplicationExitTrackingCrashReasonsEnabled get() = isEnabled("xmediator_application_exit_tracking_crash_reasons")
    val isApplicationExitTrackingEnabled get() = isEnabled("xmediator_application_exit_tracking_enabled")
    val isApplicationExitTrackingSystemExitReasonsEnabled get() = isEnabled("xmediator_application_exit_tracking_system_reasons")
    val isApplicationExitTrackingUserExitReasonsEnabled get() = isEnabled("xmediator_application_exit_tracking_user_reasons")
    val isTraceabilityHeadersEnabled get() = !isEnabled("xmediator_traceability_headers_disabled")
    val fullscreenDetectorValidateActivity get() = !isEnabled("fullscreen_detector_validate_activity_disabled")
    val forceTestDevice get() = isEnabled("xmediator_force_test_device")
    val isTrackCreativeTypeEnabled get() = isEnabled("track_creative_type")
    val isCleanInitCacheEnabled get() = isEnabled("clean_init_cache")
    val isRequestBodyCompressionEnabled get() = !isEnabled("request_body_compression_disabled")
    val isBetterAdLoadNotificationEnabled get() = isEnabled("fullscreen_notify_load_on_better_ad")
    val isCMPConsentStringEnabled get() = !isEnabled("xmediator_consent_strings_disabled")
    val isConsentGppStringEnabled get() = !isEnabled("consent_gpp_string_disabled")
    val isConsentInformationEnabled get() = !isEnabled("xmediator_consent_information_disabled")
    val carrierInfoEnabled get() = !isEnabled("carrier_info_disabled")
    internal val bannerImpressionErrorEnabled get() = !isEnabled("banner_impression_error_disabled")
    internal val bannerNetworkMissingImpression get() = isEnabled("banner_network_missing_impression")
    val hostSwitchingEnabled get() = !isEnabled("host_switching_disabled")
    val mediationNameMappingsCacheEnabled get() = !isEnabled("mediation_name_mappings_cache_disabled")

    val isLogMessageDeduplicatorEnabled get() = !isEnabled("log_message_deduplicator_disabled")
    val isLogMessageDeduplicatorStatusEnabled get() = isEnabled("log_message_deduplicator_status")

    val batchNotificationsEnabled get() = !isEnabled("batch_notifications_disabled")
    val retryTimeSupplierSingleIncrementEnabled get() = isEnabled("retry_time_supplier_single_increment_enabled")

    val trackRealAdTypeEnabled get() = isEnabled("track_real_ad_type_enabled")
    val nativeSharesBannerImpressionDbSettings get() = isEnabled("native_shares_banner_impression_db_settings")
    val detectStrictModeViolationsEnabled get() = isEnabled("xmediator_detect_strict_mode_violations_enabled")
    val adaptiveBannerDelegatedSize get() = isEnabled("adaptive_banner_delegated_size")

    val isAdaptiveBannerAdmobV2Enabled get() = isEnabled("adaptive_banner_admob_v2")
    internal val isAppLovinAdaptiveBannerEnabled get() = isEnabled("adaptive_banner_applovin")

    val initCallbackWaitsForAdapters get() = isEnabled("init_callback_waits_for_adapters")
    /**
     * Raw lookup: true means the toggle xmediator_banner_exponential_backoff_disabled is present.
     */
    val bannerExponentialBackoffDisabled get() = isEnabled("xmediator_banner_exponential_backoff_disabled")
    val bannerRequestCancellingFixEnabled get() = !isEnabled("xmediator_banner_request_cancelling_fix_disabled")
    val sdkStateEmitterEnabled get() = isEnabled("sdk_state_emitter")
    val adapterInitTimeout get() = !isEnabled("adapter_init_timeout_disabled")

    val simplifiedNoReadyCheckOnShow get() = !isEnabled("simplified_no_ready_on_show_disabled")

    val hasConsentByHasUserConsentEnabled get() = !isEnabled("hasconsent_by_hasuserconsent_disabled")

    val gdprAppliesByEconomicAreaEnabled get() = !isEnabled("gdprapplies_by_economicarea_disabled")

    val nativeRequestLayout get() = !isEnabled("native_request_layout_disabled")

    internal val clearTimeControlCallbackOnCancel get() = !isEnabled("clear_timeout_control_callback_disabled")
    /**
     * Also gates isFullscreenAdsManualReloadingEnabled above; that getter needs this one to be
     * true.
     */
    val fullscreenByPassStateMachine get() = isEnabled("fullscreen_bypass_state_machine")
    val fullscreenCreativeDetectorJson get() = isEnabled("fullscreen_creative_detector_json")
    val fullscreenCreativeDetectorWebView get() = isEnabled("fullscreen_creative_detector_webview")
    val fullscreenCreativeDetector get() = isEnabled("fullscreen_creative_detector")
    val filterSkippedClientBids get() = !isEnabled("filter_skipped_client_bids_disabled")

    val softTimeoutFailureUpdatesLatency get() = !isEnabled("soft_timeout_failure_updates_latency_disabled")

    val sendUserCustomPropertiesToAdapters get() = isEnabled("send_user_custom_properties_to_adapters")
    /**
     * Raw lookup: true means the toggle client_session_reset_disabled is present.
     */
    val clientSessionResetDisabled get() = isEnabled("client_session_reset_disabled")
    val bannerAppBidderSizeEnabled get() = !isEnabled("xmediator_banner_app_bidder_size_disabled")

    val viewabilityEarlyFullKeysMatch get() = isEnabled("viewability_early_full_keys_match")
    /**
     * all rebuilds the union on every access: remote toggles come first in sorted order, then
     * internal ones not already present. firstOrNull therefore picks the lexicographically
     * smallest matching remote toggle, or the smallest internal one if no remote toggle matches.
     * For example, "sdk_state_emitter__cfg__a=1" gives "a=1", and no match gives null.
     */
    val sdkStateEmitterConfigParams get() = all.firstOrNull { it.startsWith("sdk_state_emitter__cfg__") }?.removePrefix("sdk_state_emitter__cfg__")
    /**
     * Raw lookups: the two *Disabled values are true when their banner_viewability_*_disabled
     * toggle is present.
     */
    internal val viewabilityObstructionDisabled get() = isEnabled("banner_viewability_obstructed_disabled")
    internal val viewabilityTransparencyDisabled get() = isEnabled("banner_viewability_transparency_disabled")
    internal val viewabilityTransparencyRestrictiveEnabled get() = isEnabled("banner_viewability_restrictive_transparency")
    internal val viewabilityWindowFocusEnabled get() = isEnabled("viewability_window_focus")

    val useLegacyAdOpportunityTracking get() = isEnabled("use_legacy_ad_opportunity_tracking")
    val isAdOpportunityEventTrackerEnabled
        get() = !isEnabled("ad_opportunity_event_tracker_disabled")

    val roundTripLatencyTrackingEnabled get() = !isEnabled("round_trip_latency_tracking_disabled")
    val adaptiveBannerEnabled get() = !isEnabled("adaptive_banner_disabled")

    val isAdapterLoadInfoProviderEnabled get() = !isEnabled("adapter_load_info_provider_disabled")

    val collectNetworkDnsInfo get() = isEnabled("collect_network_dns_info")

    val useTopActivity get() = !isEnabled("context_use_top_activity_disabled")

    val fullscreenRelaxedStateMachineEnabled get() = isEnabled("xmediator_fullscreen_relaxed_state_machine_enabled")

    /**
     * Default-on, unlike isAdaptiveBannerAdmobV2Enabled and isAppLovinAdaptiveBannerEnabled, which
     * stay off until their names appear.
     */
    internal val isAdMobAdaptiveBannerEnabled get() = !isEnabled("adaptive_banner_admob_disabled")

    val adRepoMetrics: Boolean
        get() {
            return isEnabled("ad_repo_metrics")
        }

    /**
     * Both sub-switches require ad_repo_metrics; setting only their own toggle leaves them false.
     */
    val adRepoMetricsLogEnabled get() = adRepoMetrics && isEnabled("ad_repo_metrics_log")
    val adRepoMetricsNonFullscreen: Boolean
        get() {
            return adRepoMetrics && isEnabled("ad_repo_metrics_non_fullscreen")
        }
    /**
     * Not tied to adRepoMetrics: it is evaluated on its own and stays true unless its disable
     * toggle is present.
     */
    val isAdRepoMetricsForegroundClockEnabled get() = !isEnabled("ad_repo_metrics_foreground_clock_disabled")

    val isBannerMinimumDurationEnabled: Boolean
        get() {
            return isEnabled("banner_minimum_duration_enabled")
        }

    val isBannerAdSpaceRealTimeUpdateEnabled: Boolean
        get() {
            return isEnabled("banner_ad_space_real_time_update")
        }

    val adRepositoryEagerSimplifiedLoad: Boolean
        get() = isEnabled("ad_repository_eager_simplified_load")

    internal val debuggingSuiteDeveloperSettings: Boolean
        get() = isEnabled("debugging_suite_developer_settings")

    val isPopulateExtrasEnabled
        get() = isEnabled("xmediator_populate_extras_enabled")
    // endregion

    // region Toggle updates
    @JvmStatic
    fun setToggles(toggles: Set<String>) {
        // Replaces rather than merges. Any toggle missing from the new set stops counting at the
        // next read, while internalToggles is left untouched.
        remoteToggles.clear()
        remoteToggles.addAll(toggles)
    }

    // We generate a key in the form of "autorefresh_<network_name>_sdk_enabled" for each network.
    // It can also be "autorefresh_all_networks_sdk_enabled" for all networks condition.
    // Toggles must follow this recommendations: 1- prefix:"autorefresh_", 2- suffix: "_sdk_enabled". Ex: autorefresh_admob_sdk_enabled
    fun autorefreshNetworkSdkEnabled(networkName: String?): Boolean =
        networkName?.lowercase(Locale.ENGLISH)?.let {
            // Lowercasing uses Locale.ENGLISH so that the key does not depend on the device
            // locale; for example, "AdMob" becomes "autorefresh_admob_sdk_enabled". Other
            // characters in the name, such as spaces, are kept as given.
            val autorefreshForAllNetworksEnabled =
                isEnabled("autorefresh_all_networks_sdk_enabled")
            val autorefreshForNetworkEnabled = isEnabled("autorefresh_${it}_sdk_enabled")
            // The all-networks toggle wins whatever the name. A null networkName skips this block
            // entirely, and the elvis returns false even when the all-networks toggle is set.
            autorefreshForAllNetworksEnabled || autorefreshForNetworkEnabled
        } ?: false

    internal fun setInternalToggles(toggles: Set<String>) {
        // Same replace behavior as setToggles, but only for the internal set; remote toggles are
        // kept.
        internalToggles.clear()
        internalToggles.addAll(toggles)
    }
    // endregion
}
