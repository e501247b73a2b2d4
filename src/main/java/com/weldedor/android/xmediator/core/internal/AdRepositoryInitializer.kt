/*
 * Sets up the ad repository from an optional configuration. Each per-ad-type config, in list
 * order, goes to the repository that the factory loads for that type.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdRepositoryInitializer(
    private val repositoryFactory: AdRepositoryFactory,
) {

    suspend fun initialize(config: AdRepositoryConfig?) {
        // A null config only logs and returns, and no repository is loaded.
        if (config == null) {
            XMediatorLogger.info(Category(AdRepoLogger.TAG)) { "No Ad Repository Configurations found." }
            return
        }

        XMediatorLogger.info(Category(AdRepoLogger.TAG)) { "Initializing Ad Repository with configuration: $config" }

        config.adTypeConfigs.forEach {
            repositoryFactory.load(it.adType).initialize(it)
        }
    }

}
