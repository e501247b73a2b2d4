package com.drabenex.xmediator.mediation.applovin.internal;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Feature flags controlling optional adapter behavior.
 *
 * Every call to {@link #applyFlags(Map)} recomputes all flags from the presence
 * of their keys: "_disabled" keys turn a default-on flag off, the other keys
 * turn a default-off flag on.
 */
public abstract class AdapterFeatureFlags {
    // -- flags --

    public static boolean creativeJsonEnabled = false;

    public static boolean logHtmlEnabled = false;

    public static boolean logJsonEnabled = true;

    public static boolean schedulePollEnabled = false;

    public static boolean skipDuplicateInjectEnabled = true;

    public static boolean eventParamsAsString = false;

    // Also turned off when the current SDK config disables it.
    public static boolean invalidAdValidationEnabled = true;

    public static boolean hardReferenceEnabled = false;

    public static boolean fixFullscreenDestroyEnabled = true;

    public static boolean adExpirationListenerEnabled = true;

    public static boolean alreadyLoadingGuardEnabled = true;

    // -- end of feature flags --

    public static void applyFlags(@NonNull Map<String, ?> enabledFlags) {
        // Every flag is reassigned on each call, and only key presence counts, never values. A key
        // missing from a later map resets its flag to its default.
        creativeJsonEnabled = enabledFlags.containsKey("adapter_max_creative_json");
        logHtmlEnabled = !enabledFlags.containsKey("adapter_max_log_html_disabled"); // Default true (opt-out pattern)
        logJsonEnabled = !enabledFlags.containsKey("adapter_max_log_json_disabled"); // Default true (opt-out pattern)
        schedulePollEnabled = enabledFlags.containsKey("adapter_max_schedule_poll_enabled");
        skipDuplicateInjectEnabled = !enabledFlags.containsKey("adapter_max_skip_duplicate_inject_disabled"); // Default true (opt-out pattern)
        eventParamsAsString = enabledFlags.containsKey("adapter_max_event_params_as_string");
        var sdkConfig = AppLovinSdkManager.currentConfig;
        // This stays on only if both sources allow it. With no current SDK config, only the
        // opt-out key can turn it off.
        invalidAdValidationEnabled = (sdkConfig != null ? !sdkConfig.invalidAdValidationDisabled : true)
                && !enabledFlags.containsKey("adapter_max_invalid_ad_validation_disabled");
        hardReferenceEnabled = enabledFlags.containsKey("adapter_max_hard_reference_enabled");
        fixFullscreenDestroyEnabled = !enabledFlags.containsKey("adapter_max_fix_fullscreen_destroy_disabled"); // Default true (opt-out pattern)
        adExpirationListenerEnabled = !enabledFlags.containsKey("adapter_max_ad_expiration_listener_disabled"); // Default true (opt-out pattern)
        alreadyLoadingGuardEnabled = !enabledFlags.containsKey("adapter_max_already_loading_guard_disabled"); // Default true (opt-out pattern)
    }
}
