package com.weldedor.android.xmediator.core.internal

import java.util.concurrent.ConcurrentHashMap

/**
 * The ad repository's metrics service: the hooks of each format (its AdPromiseListener), set up for
 * the formats of the init config, whose counts make the snapshot of every format.
 */
internal class DefaultConfigFactoryHolder : ConfigFactoryHolder, ConfigFactory {
    private val policies = ConcurrentHashMap<String, AdPromiseListener>()

    @Volatile
    private var config: AdRepositoryConfig? = null

    fun policyFor(adFormat: AdFormat2): AdPromiseListener = policies.getOrPut(adFormat.toString()) { AdPromiseListener(adFormat) }

    override fun initialize(config: AdRepositoryConfig) {
        this.config = config
        config.adTypeConfigs.forEach { policyFor(it.adType) }
    }

    override fun currentSnapshot(): AdRepoMetricsSnapshot? = null
}
