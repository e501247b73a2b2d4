/*
 * Blocks AppLovin MAX adapters for disabled networks by loading each adapter class and using
 * reflection to set its static AtomicBoolean guard to true. When the class has one, it also sets a
 * static InitializationStatus field to INITIALIZED_FAILURE. blockAdapters must run first: it turns
 * network keys and extra class names into a set of classes, blocks each one and records each
 * outcome in blockedAdapters. verifyBlocks later re-reads the guard only for classes recorded as
 * BlockedState and logs whether it is still true. The two methods share only blockedAdapters,
 * which each blockAdapters call that gets past its early returns replaces.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.adapter.MaxAdapter.InitializationStatus
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Blocks AppLovin MAX's initialization of disabled networks by setting, through reflection,
 * the static [AtomicBoolean] guard flag of their MAX adapter classes.
 */
object AppLovinAdapterBlocker {

    /**
     * Keys are compared exactly, so case matters, against disabledNetworks. A network key with no
     * entry here is dropped without any log.
     */
    private val adapterClassNames: Map<String, String> = mapOf(
        "adjoe" to "com.applovin.mediation.adapters.AdjoeAdsMediationAdapter",
        "aam" to "com.applovin.mediation.adapters.AmazonAdMarketplaceMediationAdapter",
        "applovin" to "com.applovin.mediation.adapters.AppLovinMediationAdapter",
        "bidmachine" to "com.applovin.mediation.adapters.BidMachineMediationAdapter",
        "bigo" to "com.applovin.mediation.adapters.BigoAdsMediationAdapter",
        "bytedance" to "com.applovin.mediation.adapters.ByteDanceMediationAdapter",
        "chartboost" to "com.applovin.mediation.adapters.ChartboostMediationAdapter",
        "csj" to "com.applovin.mediation.adapters.CSJMediationAdapter",
        "dataseat" to "com.applovin.mediation.adapters.DataseatMediationAdapter",
        "facebook" to "com.applovin.mediation.adapters.FacebookMediationAdapter",
        "admob" to "com.applovin.mediation.adapters.GoogleMediationAdapter",
        "google" to "com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter",
        "hyprmx" to "com.applovin.mediation.adapters.HyprMXMediationAdapter",
        "inmobi" to "com.applovin.mediation.adapters.InMobiMediationAdapter",
        "fyber" to "com.applovin.mediation.adapters.InneractiveMediationAdapter",
        "ironsource" to "com.applovin.mediation.adapters.IronSourceMediationAdapter",
        "line" to "com.applovin.mediation.adapters.LineMediationAdapter",
        "maio" to "com.applovin.mediation.adapters.MaioMediationAdapter",
        "mintegral" to "com.applovin.mediation.adapters.MintegralMediationAdapter",
        "mobilefuse" to "com.applovin.mediation.adapters.MobileFuseMediationAdapter",
        "moloco" to "com.applovin.mediation.adapters.MolocoMediationAdapter",
        "mytarget" to "com.applovin.mediation.adapters.MyTargetMediationAdapter",
        "ogury" to "com.applovin.mediation.adapters.OguryMediationAdapter",
        "ogurypresage" to "com.applovin.mediation.adapters.OguryPresageMediationAdapter",
        "pangle" to "com.applovin.mediation.adapters.PangleMediationAdapter",
        "pubmatic" to "com.applovin.mediation.adapters.PubMaticMediationAdapter",
        "saygames" to "com.applovin.mediation.adapters.SayGamesMediationAdapter",
        "smaato" to "com.applovin.mediation.adapters.SmaatoMediationAdapter",
        "tencent" to "com.applovin.mediation.adapters.TencentMediationAdapter",
        "unityads" to "com.applovin.mediation.adapters.UnityAdsMediationAdapter",
        "verve" to "com.applovin.mediation.adapters.VerveMediationAdapter",
        "vungle" to "com.applovin.mediation.adapters.VungleMediationAdapter",
        "yandex" to "com.applovin.mediation.adapters.YandexMediationAdapter",
        "linkedin" to "com.applovin.mediation.adapters.LinkedInDSPAdapter",
        "adcolony" to "com.applovin.mediation.adapters.AdColonyMediationAdapter",
        "amazon" to "com.applovin.mediation.adapters.AmazonMediationAdapter",
        "aps" to "com.applovin.mediation.adapters.AmazonPublisherServicesMediationAdapter",
        "criteo" to "com.applovin.mediation.adapters.CriteoMediationAdapter",
        "nend" to "com.applovin.mediation.adapters.NendMediationAdapter",
        "snap" to "com.applovin.mediation.adapters.SnapMediationAdapter",
        "tapjoy" to "com.applovin.mediation.adapters.TapjoyMediationAdapter",
        "verizon" to "com.applovin.mediation.adapters.VerizonAdsMediationAdapter",
        "yahoo" to "com.applovin.mediation.adapters.YahooMediationAdapter",
        "alyso" to "com.applovin.mediation.ALYsoNetworkMediationAdapter",
        "yso" to "com.applovin.mediation.adapters.YsoNetworkMediationAdapter",
    )

    /** Block outcome per adapter class name, recorded by [blockAdapters]. */
    @Volatile
    private var blockedAdapters: Map<String, ApplovinBaseMarker> = emptyMap()

    /**
     * Sets the guard flag of the MAX adapter class of each disabled network and of each
     * extra listed adapter class. Does nothing unless one of the blocking flags is set.
     */
    fun blockAdapters(loader: ClassLoader, initConfig: InitConfig) {
        // Returns when both flags are false, before blockedAdapters is touched, so results from an
        // earlier call stay and verifyBlocks still re-checks them.
        if (!initConfig.blockingEnabled && !initConfig.blockingOverride) return

        // A null list counts as empty.
        val disabled = initConfig.disabledNetworks.orEmpty()
        // Unknown keys drop out in mapNotNull, and extra class names are added unchecked. toSet
        // removes duplicates, so "admob" together with an explicit GoogleMediationAdapter name
        // gives one entry.
        val classes = disabled
            .mapNotNull { adapterClassNames[it] }
            .let { it + initConfig.disabledAdapterClasses.orEmpty() }
            .toSet()
        // An empty set returns here and keeps the previous blockedAdapters.
        if (classes.isEmpty()) return
        logDisabling(classes, initConfig.logTag)

        // The whole map is replaced, so classes blocked by an earlier call but missing from this
        // set are no longer verified. Each class is blocked and then logged in turn.
        blockedAdapters = classes.associateWith { cls -> block(cls, loader).also { logBlockResult(cls, it) } }
    }

    /**
     * Re-checks that the guard flag of each adapter blocked as [BlockedState] is still set,
     * and logs an error for each one whose flag is no longer set.
     */
    fun verifyBlocks(loader: ClassLoader) {
        // Only successful blocks are re-checked. Classes that were not on the classpath, had no
        // pattern or failed are skipped.
        val toVerify = blockedAdapters.filterValues { it == BlockedState.instance }

        val results = toVerify.mapValues { (cls, _) ->
            try {
                // initialize is false here because block already ran the class's static
                // initializer.
                val clazz = Class.forName(cls, false, loader)
                // Uses the same field lookup as block. A missing field, a null value or a value
                // that is not an AtomicBoolean all fall through to false.
                findInitializedFlag(clazz)
                    ?.also { it.isAccessible = true }
                    ?.get(null)
                    ?.let { it as? AtomicBoolean }
                    ?.get() ?: false
            } catch (e: Exception) {
                // Any exception, such as the class not being found or access being denied, is
                // reported as a failed verification.
                false
            }
        }

        // Each class gets an info log when its guard is still true and an error log when it is
        // not.
        results.forEach { (cls, isBlocked) ->
            if (isBlocked) {
                logDebugVerified(cls)
            } else {
                logDebugVerifyFailed(cls)
            }
        }
    }

    private fun block(className: String, loader: ClassLoader): ApplovinBaseMarker {
        val clazz = try {
            // initialize is true so the static initializer runs now, once, and cannot later
            // overwrite the flag set below.
            Class.forName(className, true, loader)
        } catch (e: ClassNotFoundException) {
            // A missing adapter is a normal outcome, not a failure.
            return NotOnClasspathStatus.INSTANCE
        } catch (e: LinkageError) {
            // Catches LinkageError subclasses such as ExceptionInInitializerError from a failing
            // static initializer, wrapped so that BlockFailure holds an exception.
            return BlockFailure(RuntimeException(e.message, e))
        }
        return safeReflectBlock(clazz)
    }

    private fun safeReflectBlock(clazz: Class<*>): ApplovinBaseMarker {
        // Without a guard field nothing is changed, and the status field is never looked up.
        val guard = findInitializedFlag(clazz) ?: return PatternNotFoundStatus.INSTANCE
        // The only static InitializationStatus field, else the single one named status/initializationstatus.
        val status = clazz.declaredFields
            .filter { Modifier.isStatic(it.modifiers) }
            .singleOrNull { it.type == InitializationStatus::class.java }
            ?: clazz.declaredFields
                .filter { Modifier.isStatic(it.modifiers) }
                .filter { it.type == InitializationStatus::class.java }
                .filter { f ->
                    f.name.equals("status", ignoreCase = true) ||
                            f.name.equals("initializationstatus", ignoreCase = true)
                }
                .singleOrNull()
        // The guard is set before the status, and a missing status field still counts as a
        // successful block.
        return try {
            // setAccessible allows access to private fields. If the field holds null or a
            // non-AtomicBoolean, the method returns PatternNotFoundStatus before the status is
            // touched.
            guard.isAccessible = true
            // set the guard flag
            (guard.get(null) as? AtomicBoolean)?.set(true) ?: return PatternNotFoundStatus.INSTANCE

            // Skipped when no matching status field was found.
            status?.apply { isAccessible = true; set(null, InitializationStatus.INITIALIZED_FAILURE) }

            BlockedState.instance
        } catch (e: Exception) {
            // If the guard was already set and only the status write threw, the result is still
            // BlockFailure, so verifyBlocks will not re-check this class.
            BlockFailure(e)
        }
    }

    /**
     * singleOrNull returns null when more than one field matches. With one static AtomicBoolean,
     * that field is used whatever its name. With two, only one named "initialized" in any case is
     * used. Two with that name, or none with it, give null.
     */
    private fun findInitializedFlag(clazz: Class<*>): Field? = clazz.declaredFields
        .filter { Modifier.isStatic(it.modifiers) }
        .singleOrNull { it.type == AtomicBoolean::class.java }
        ?: clazz.declaredFields
            .filter { Modifier.isStatic(it.modifiers) }
            .filter { it.type == AtomicBoolean::class.java }
            .filter { f -> f.name.equals("initialized", ignoreCase = true) }
            .singleOrNull()

    /**
     * category is the logTag passed in through InitConfig.
     */
    private fun logDisabling(classes: Set<String>, category: Category) {
        XMediatorLogger.debug(category) { "disabling adapters: $classes" }
    }

    /**
     * Other ApplovinBaseMarker subtypes are not logged.
     */
    private fun logBlockResult(cls: String, status: ApplovinBaseMarker) = when (status) {
        is BlockedState -> logDebugBlocked(cls)
        is NotOnClasspathStatus -> logDebugNotOnClasspath(cls)
        is PatternNotFoundStatus -> logWarnBlock(cls)
        is BlockFailure -> logErrorBlock(cls, status)
        else -> Unit
    }

    /**
     * Logs at info level, not debug.
     */
    private fun logDebugBlocked(cls: String) {
        XMediatorLogger.info(Category.MAX_DEBUG_TAG) { "Blocked initialization of $cls" }
    }

    private fun logDebugNotOnClasspath(cls: String) {
        XMediatorLogger.debug(Category.MAX_DEBUG_TAG) { "Adapter $cls not on classpath, nothing to block" }
    }

    private fun logWarnBlock(cls: String) {
        XMediatorLogger.warning(Category.MAX_DEBUG_TAG) { "Could not block $cls: INITIALIZED/status guard fields not found" }
    }

    private fun logErrorBlock(
        cls: String,
        status: BlockFailure
    ) {
        XMediatorLogger.error(Category.MAX_DEBUG_TAG) { "Failed to block $cls: ${status.exception.message}" }
    }

    private fun logDebugVerified(cls: String) {
        XMediatorLogger.info(Category.MAX_DEBUG_TAG) { "Verified adapter block for $cls" }
    }

    /**
     * Logs at error level, since a block that was set earlier no longer holds.
     */
    private fun logDebugVerifyFailed(cls: String) {
        XMediatorLogger.error(Category.MAX_DEBUG_TAG) { "Adapter block verification FAILED for $cls: guard field is no longer set" }
    }

}
