/*
 * Validates the ironSource init config into IronSourceInitParams or an InvalidConfiguration error.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** The init config of the ironSource network: `app_key` (required), `verbose`, `mediation_name`. */
internal data class IronSourceInitParams(
    val applicationContext: Context,
    val appKey: String,
    val verbose: Boolean,
    val mediationName: String
) {
    companion object {
        /** The mediation type reported to the SDK when the config names none. */
        private const val DEFAULT_MEDIATION_NAME = "xmediator"

        fun createFrom(context: Context, params: Map<String, Any?>): Either<AdapterLoadError, IronSourceInitParams> {
            // Any value type is accepted and read through toString(), so a numeric app key works
            // too; a missing or blank one fails the init.
            val appKey = params["app_key"]?.toString()
            if (appKey.isNullOrBlank()) return AdapterLoadError.InvalidConfiguration.error()
            // verbose is true only for the text "true" in any letter case, so a missing value or
            // one such as "1" gives false; mediation_name falls back to the default only when the
            // key is absent, and a blank name is kept.
            return IronSourceInitParams(
                applicationContext = context,
                appKey = appKey,
                verbose = params["verbose"]?.toString().toBoolean(),
                mediationName = params["mediation_name"]?.toString() ?: DEFAULT_MEDIATION_NAME
            ).success()
        }
    }
}
