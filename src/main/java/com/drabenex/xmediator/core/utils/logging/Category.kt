/*
 * Wraps a plain string as a log category, which loggers use as the key for the configured level.
 * Because it is an inline value class, equality is by the string, so two categories built
 * separately from the same text are one category. The companion holds the categories the SDK logs
 * under, plus Java entry points for building them.
 */
package com.drabenex.xmediator.core.utils.logging

/**
 * Name under which log messages are written and filtered; it shows in the logcat tag as
 * "[XMed:<value>]". Java sees it as a plain String.
 */
@JvmInline
value class Category(val value: String) {

    /**
     * Returns the bare value, so a template such as "$category" prints BANNER rather than a
     * wrapper form.
     */
    override fun toString(): String = value

    /**
     * A category created anywhere with the same text, for example Category("BANNER"), matches
     * banner when levels are looked up.
     */
    companion object {
        /** Java builds categories through this name. */
        @JvmStatic
        fun constructor_impl(value: String): String = value

        /**
         * Wraps a raw String into a boxed Category for Java code that needs the object rather than
         * the string.
         */
        @JvmStatic
        fun box_impl(value: String): Any = Category(value)

        @get:JvmName("getDefault_07kVy60")
        val default = Category("DEFAULT")

        @get:JvmName("getNative_07kVy60\$com_weldedor_android_xmediator_core")
        val native = Category("NATIVE")

        val serviceLocator = Category("SERVICE-LOCATOR")
        val XMediatorAdsInit = Category("XMEDIATOR-ADS")
        val Initialization = Category("INIT")
        val mediationInit = Category("MEDIATION-INIT")
        val sdkInit = Category("SDK-INIT")
        val initFallback = Category("INIT-FALLBACK")
        val settings = Category("SETTINGS")
        val banner = Category("BANNER")
        val prebid = Category("PREBID")
        val adapters = Category("ADAPTERS")
        val adapterLoader = Category("ADAPTER-LOADER")
        val adPromises = Category("AD-PROMISES")
        val AppEvents = Category("APP-EVENT")
        val UserContext = Category("USER-CONTEXT")
        val userProperties = Category("USER-PROPERTIES")
        val batchEvents = Category("BATCH-EVENTS")
        val events = Category("EVENTS")
        val behavioralStats = Category("BEHAVIORAL-STATS")
        val cappingMetricsTag = Category("CAPPING-METRICS")
        val rules = Category("RULES")
        val cdnFallback = Category("CDN-FALLBACK")
        val cmp = Category("CMP")
        val UMP = Category("UMP")
        val consent = Category("CONSENT")
        val configMapper = Category("CONFIG-MAPPER")
        val connectivityMonitor = Category("CONNECTIVITY")
        val dataStore = Category("DATASTORE")
        val expirationService = Category("EXPIRATION")
        val impressionsRepository = Category("IMPRESSION-DB")
        val metrics = Category("METRICS")
        val networkMapping = Category("NETWORK-MAPPING")
        val purchases = Category("PURCHASE")
        /**
         * purchases and purchaseCategory hold the same text, so they are one category and share
         * one configured level.
         */
        val purchaseCategory = Category("PURCHASE")
        val reports = Category("REPORT")
        val segmentation = Category("SEGMENTATION")
        val SESSION = Category("SEG-SESSION")
        val sessionDb = Category("SEG-SESSION-DB")
        val sessionReport = Category("SESSION-REPORT")
        val stateCategory = Category("SDK-STATE")
        val tag = Category("EXTRA-TIME")
        val waterfall = Category("WATERFALL")
        val waterfallCache = Category("WATERFALL-CACHE")
        val IAF_TAG = Category("IAF")
        val CATEGORY = Category("PLUGINS")
        val TAG = Category("TAG")
    }
}
