/*
 * initialize must run first; until then, currentSnapshot may return null, as its nullable type
 * allows.
 */
package com.weldedor.android.xmediator.core.internal

/** Ad repository metrics: set up for the formats of the init config, read as one snapshot of every format. */
internal interface ConfigFactory {
    fun initialize(config: AdRepositoryConfig)

    fun currentSnapshot(): AdRepoMetricsSnapshot?
}
