package com.weldedor.android.xmediator.core.internal

/** Lambda that wraps a partner config load. */
internal class PartnerConfigLoadLambda(
    private val repository: ConfigRepository,
    private val config: Partner
) {
    /**
     * Stamps the load with the repository clock's current time, read at call time.
     */
    suspend operator fun invoke() = repository.loadPartnerConfig(config, repository.clock.now())
}
