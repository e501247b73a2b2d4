/*
 * Turns a string key/value map into one typed set of simulated-ad timings, error settings and
 * refresh options. createFrom looks up each KEY_ constant in the map and parses it leniently. A
 * missing or unparseable value falls back to a default or to null. When develop_mode is set, it
 * also fills in event timings that the map leaves out.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Nullable fields stay null when their key is absent or fails to parse, unless develop mode
 * supplies a default. refreshTime's default of 10_000L matches the fallback used in createFrom.
 */
internal data class AdSimulationLoadParams(
    val loadTime: Long,
    val expirationTime: Long?,
    val openTime: Long?,
    val showTime: Long?,
    val impressionTime: Long?,
    val clickTime: Long?,
    val closeTime: Long?,
    val rewardTime: Long?,
    val exceptionTime: Long?,
    val loadErrorCode: Int?,
    val loadErrorName: String?,
    val presentErrorCode: Int?,
    val presentErrorName: String?,
    val developMode: Boolean = false,
    val presentErrorAdFormat: String? = null,
    val autoRefresh: Boolean = false,
    val refreshTime: Long = 10_000L
) {
    /**
     * These strings are the map keys that createFrom reads. AdSimulationWaterfallRepository also
     * uses KEY_AUTO_REFRESH and KEY_REFRESH_TIME to seed its params, so changing a value changes
     * the key that every supplied map must use.
     */
    companion object {
        const val KEY_LOAD_TIME = "load_time"
        const val KEY_EXPIRATION_TIME = "expiration_time"
        const val KEY_OPEN_TIME = "open_time"
        const val KEY_SHOW_TIME = "show_time"
        const val KEY_IMPRESSION_TIME = "impression_time"
        const val KEY_CLICK_TIME = "click_time"
        const val KEY_CLOSE_TIME = "close_time"
        const val KEY_REWARD_TIME = "reward_time"
        const val KEY_EXCEPTION_TIME = "exception_time"
        const val KEY_LOAD_ERROR_CODE = "load_error_code"
        const val KEY_LOAD_ERROR_NAME = "load_error_name"
        const val KEY_PRESENT_ERROR_CODE = "present_error_code"
        const val KEY_PRESENT_ERROR_NAME = "present_error_name"
        const val KEY_DEVELOP_MODE = "develop_mode"
        const val KEY_PRESENT_ERROR_AD_FORMAT = "present_error_ad_format"
        const val KEY_AUTO_REFRESH = "auto_refresh"
        const val KEY_REFRESH_TIME = "refresh_time"

        fun createFrom(
            params: Map<String, String>
        ): Either<AdapterLoadError.InvalidConfiguration, AdSimulationLoadParams> {
            // toBoolean is true only for "true" in any letter case. Any other text, such as "1" or
            // "yes", gives false, and so does a missing key.
            val isDevelopMode = params[KEY_DEVELOP_MODE]?.toBoolean() ?: false

            // Develop mode supplies default event timings when none are configured
            val openTime = if (isDevelopMode) 100L else null
            val showTime = if (isDevelopMode) 100L else null
            val impressionTime = if (isDevelopMode) 500L else null
            val clickTime = if (isDevelopMode) 750L else null
            val closeTime = if (isDevelopMode) 2000L else null
            // These values apply only where the map gives no usable number. For example, with
            // develop_mode "true" and open_time "abc", toLongOrNull returns null and openTime
            // becomes 100.
            val rewardTime = if (isDevelopMode) 1500L else null

            // Each field prefers the map's parsed value. loadTime falls back to 50 even outside
            // develop mode, so "1.5" or a missing key both give 50. Error names and
            // presentErrorAdFormat are copied as raw strings.
            val model = AdSimulationLoadParams(
                loadTime = params[KEY_LOAD_TIME]?.toLongOrNull() ?: 50,
                expirationTime = params[KEY_EXPIRATION_TIME]?.toLongOrNull(),
                openTime = params[KEY_OPEN_TIME]?.toLongOrNull() ?: openTime,
                showTime = params[KEY_SHOW_TIME]?.toLongOrNull() ?: showTime,
                impressionTime = params[KEY_IMPRESSION_TIME]?.toLongOrNull()
                    ?: impressionTime,
                clickTime = params[KEY_CLICK_TIME]?.toLongOrNull() ?: clickTime,
                closeTime = params[KEY_CLOSE_TIME]?.toLongOrNull() ?: closeTime,
                rewardTime = params[KEY_REWARD_TIME]?.toLongOrNull() ?: rewardTime,
                exceptionTime = params[KEY_EXCEPTION_TIME]?.toLongOrNull(),
                loadErrorCode = params[KEY_LOAD_ERROR_CODE]?.toIntOrNull(),
                loadErrorName = params[KEY_LOAD_ERROR_NAME],
                presentErrorCode = params[KEY_PRESENT_ERROR_CODE]?.toIntOrNull(),
                presentErrorName = params[KEY_PRESENT_ERROR_NAME],
                developMode = isDevelopMode,
                presentErrorAdFormat = params[KEY_PRESENT_ERROR_AD_FORMAT],
                autoRefresh = params[KEY_AUTO_REFRESH]?.toBoolean() ?: false,
                refreshTime = params[KEY_REFRESH_TIME]?.toLongOrNull() ?: 10_000L
            )
            // Nothing in this method builds the InvalidConfiguration side, so bad input only shows
            // up as defaults or nulls.
            return success(model)
        }
    }
}
