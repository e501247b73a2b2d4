package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class ConfigMapper(
    private val isAdMobPresent: () -> Boolean = ::isAdMobSdkPresent,
) {
    /**
     * Returns [sourceConfig] with any instances whose network class name is
     * blocked removed. Returns [sourceConfig] unchanged (same reference) when no
     * instance needs dropping.
     */
    fun stripAdMobNetworks(sourceConfig: WaterfallResponseDto): WaterfallResponseDto {
        // Relies on list equality: an unchanged filtered list returns the original object and
        // skips the copy.
        val instances = partitionByBlocked(sourceConfig.instances) { it.classname }
        if (instances == sourceConfig.instances) return sourceConfig
        return sourceConfig.copy(
            instances = instances,
        )
    }

    /**
     * Returns [appConfig] with any partners whose class name is blocked
     * removed. Returns [appConfig] unchanged (same reference) when nothing is
     * dropped.
     */
    fun stripAdMobAdapters(appConfig: InitResponseDTO): InitResponseDTO {
        val partners = partitionByBlocked(appConfig.partners) { it.classname }
        if (partners == appConfig.partners) return appConfig
        return appConfig.copy(
            partners = partners,
        )
    }

    // The set of class names to drop; which one depends on whether the AdMob SDK
    // is present at runtime.
    private val blockedClassNames by lazy {
        // Keys and values of the same map are alternative sets; only one is ever blocked.
        val langControlClasses = MediationClassNames.networkClassNames.keys
        val admobPlacementClasses = MediationClassNames.networkClassNames.values.toSet()

        // Evaluated once, on first use, through the lazy delegate; a later change in presence is
        // not seen.
        if (isAdMobPresent()) {
            langControlClasses
        } else {
            admobPlacementClasses
        }
    }

    /** Returns the items whose class name is not blocked, logging the removed ones. */
    private fun <T> partitionByBlocked(
        items: List<T>,
        nameOf: (T) -> String,
    ): List<T> {
        val kept = mutableListOf<T>()
        val removed = mutableListOf<T>()

        items.forEach { item ->
            if (blockedClassNames.contains(nameOf(item))) {
                removed += item
            } else {
                kept += item
            }
        }
        // Logged only when something was removed, so unchanged configs produce no log line.
        if (removed.isNotEmpty()) XMediatorLogger.debug(Category.configMapper) { removedClassNamesMessage(removed, nameOf) }
        return kept
    }

    companion object {
        // Detects whether the AdMob SDK entry point is on the classpath.
        private fun isAdMobSdkPresent() =
            runCatching {
                // Any failure, not only a missing class, counts as absent because runCatching
                // swallows it.
                Class.forName("com.google.android.libraries.ads.mobile.sdk.MobileAds")
            }.isSuccess
    }
}

private fun <T> removedClassNamesMessage(
    removed: List<T>,
    nameOf: (T) -> String?,
) = "Removed AdMob classnames: ${removed.map(nameOf)}"
