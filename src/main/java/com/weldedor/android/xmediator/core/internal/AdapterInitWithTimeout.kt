/*
 * Loads a partner adapter's configuration within the init timeout, reporting an init-timeout error
 * result for that partner when time runs out.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.withTimeoutOrNull

internal class AdapterInitWithTimeout(
    private val config: InitResponse,
    private val partnerId: Partner,
    private val adapterInitializer: ConfigRepository
) {

    suspend operator fun invoke(): NetworkInitResult {
        // initTimeout counts milliseconds, so with 3000 a load still running after three seconds
        // is cancelled and yields null.
        return withTimeoutOrNull(config.initTimeout.toDuration(DurationUnit.MILLISECONDS)) {
            AdapterConfigLoadLambda(adapterInitializer, partnerId)()
        } ?: NetworkInitResult.create(partnerId.name, error(AdapterLoadError.InitTimeout))
    }
}
