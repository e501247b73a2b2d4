/*
 * Defines a fixed set of debugging tools, each tied to one or more mediation adapter class names
 * and a string resource for its button label. isAvailable checks through reflection whether any of
 * those classes can be loaded. Each tool's open looks up a top-level helper function in an adapter
 * by reflection and calls it with the activity, catching and logging any Exception as a warning
 * instead of throwing. GoogleTestingTool adds a second stage: if the adapter helper fails, it
 * calls the Mobile Ads openAdInspector directly. It picks the next-gen or legacy API by whether
 * the next-gen MobileAds class loads, and passes a dynamic proxy as the closed listener.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.internal.ExceptionMessageFormatter
import java.lang.reflect.Proxy

/**
 * Any single loadable entry in classnames makes the tool available, and TestingToolsService
 * matches these same names against started partners; displayNameResource is an Android string
 * resource id.
 */
sealed class TestingTool(val classnames: List<String>, val displayNameResource: Int) {
    /**
     * An empty list returns false without any reflection; otherwise the first class that loads
     * returns true, e.g. GoogleTestingTool's two names where only the second exists: the first
     * throws ClassNotFoundException and is skipped, the second loads and yields true. Only
     * ClassNotFoundException is caught, so other errors from Class.forName propagate.
     */
    fun isAvailable(): Boolean {
        if (classnames.isEmpty()) return false

        for (classname in classnames) {
            try {
                Class.forName(classname)
                return true
            } catch (_: ClassNotFoundException) {
                // Class not found, try the next one
            }
        }

        return false
    }

    /**
     * Produces the class name, message and one tab-indented "at" line per frame of the throwable
     * itself; causes and suppressed exceptions are not included.
     */
    internal fun getStackTraceString(e: Throwable): String {
        return buildString {
            append(e::class.java.name).append(": ").append(e.message).append("\n")
            for (stackTraceElement in e.stackTrace) {
                append("\tat ").append(stackTraceElement).append("\n")
            }
        }
    }

    /**
     * Every implementation below catches Exception internally and logs it, so a missing adapter or
     * helper ends in a warning, not an exception for the caller.
     */
    abstract fun open(activity: Activity)

    internal object MaxTestingTool : TestingTool(
        listOf(
            "com.drabenex.xmediator.mediation.applovin.XMediatorMaxPostbidMediationNetwork"
        ),
        R.string.com_weldedor_string_button_testing_tools_max
    ) {
        override fun open(activity: Activity) {
            try {
                // Top-level Kotlin functions compile to static methods on the file's Kt class,
                // which is why invoke receives null as the receiver; getMethod must match the
                // declared parameter types exactly, and an Activity can be passed where Context is
                // declared.
                Class.forName("com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt")
                    .getMethod("openMediationDebugger", Context::class.java)
                    .invoke(null, activity)
            } catch (e: Exception) {
                // If the helper itself throws, reflection wraps it in InvocationTargetException,
                // whose cause holds the original error.
                XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't open Max's Mediation Debugger through adapter: ${e.message}, stacktrace: ${getStackTraceString(e)}" }
            }
        }
    }

    internal object FairBidTestingTool : TestingTool(
        listOf(
            "com.drabenex.xmediator.mediation.fairbid.XMediatorFairBidPostbidMediationNetwork"
        ),
        R.string.com_weldedor_string_button_testing_tools_fairbid
    ) {
        override fun open(activity: Activity) {
            try {
                // This helper is looked up with an Activity parameter rather than Context, so its
                // signature must declare Activity or NoSuchMethodException is logged.
                Class.forName("com.drabenex.xmediator.mediation.fairbid.utils.TestSuiteUtilsKt")
                    .getMethod("openTestSuite", Activity::class.java)
                    .invoke(null, activity)
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't open FairBid Test Suite through adapter: ${e.message}, stacktrace: ${getStackTraceString(e)}" }
            }
        }
    }

    internal object LevelPlayTestingTool : TestingTool(
        listOf(
            "com.drabenex.xmediator.mediation.levelplay.XMediatorLevelPlayMediation"
        ),
        R.string.com_weldedor_string_button_testing_tools_levelplay
    ) {
        override fun open(activity: Activity) {
            try {
                Class.forName("com.drabenex.xmediator.mediation.levelplay.LevelPlayExtensionsKt")
                    .getMethod("openIntegrationTestSuite", Context::class.java)
                    .invoke(null, activity)
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't open LevelPlay's Test Suite through adapter: ${e.message}, stacktrace: ${getStackTraceString(e)}" }
            }
        }
    }

    /**
     * Listed under two adapter class names, so either adapter being present makes the tool
     * available.
     */
    internal object GoogleTestingTool : TestingTool(
        listOf(
            "com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdsMediationNetwork",
            "com.weldedor.android.xmediator.mediation.google.GoogleAdsMediation"
        ),
        R.string.com_weldedor_string_button_testing_tools_google
    ) {
        override fun open(activity: Activity) {
            // Check if next-generation MobileAds SDK is available
            val hasNextGenSdk = try {
                Class.forName("com.google.android.libraries.ads.mobile.sdk.MobileAds")
                true
            } catch (_: ClassNotFoundException) {
                false
            }

            try {
                // Both adapter helpers are looked up with a Context and a Runnable; the Runnable
                // passed only logs a debug line.
                if (hasNextGenSdk) {
                    // Use the adapter's helper for the next-gen SDK
                    Class.forName("com.weldedor.android.xmediator.mediation.google.utils.AdInspectorUtilsKt")
                        .getMethod("openAdInspector", Context::class.java, Runnable::class.java)
                        .invoke(null, activity, createClosedCallback())
                } else {
                    // Use the adapter's helper for the legacy SDK
                    Class.forName("com.drabenex.xmediator.mediation.google_ads.utils.AdInspectorUtilsKt")
                        .getMethod("openAdInspector", Context::class.java, Runnable::class.java)
                        .invoke(null, activity, createClosedCallback())
                }
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't open Google's AdInspector through adapter: ${e.message}, stacktrace: ${getStackTraceString(e)}" }
                // Fallback: try opening Google's AdInspector directly
                if (hasNextGenSdk) {
                    openNextGenAdInspector()
                } else {
                    openLegacyAdInspector(activity)
                }
            }
        }

        /**
         * Calls the legacy MobileAds.openAdInspector(Context, listener) directly, with no
         * dependency on an adapter class.
         */
        private fun openLegacyAdInspector(activity: Activity) {
            try {
                XMediatorLogger.debug(Category.debuggingSuite) { "Attempting to open Google's AdInspector using fallback" }
                val mobileAdsClass = Class.forName("com.google.android.gms.ads.MobileAds")
                val listenerClass = Class.forName("com.google.android.gms.ads.OnAdInspectorClosedListener")

                val openAdInspectorMethod = mobileAdsClass
                    .getMethod("openAdInspector", Context::class.java, listenerClass)

                // The proxy implements the listener interface without a compile-time type; for a
                // call to onAdInspectorClosed it runs the closed callback, and it returns null
                // from every call.
                val listener = Proxy.newProxyInstance(
                    listenerClass.classLoader,
                    arrayOf(listenerClass)
                ) { _, method, _ ->
                    if (method.name == "onAdInspectorClosed") {
                        createClosedCallback().run()
                    }
                    null
                }

                openAdInspectorMethod.invoke(null, activity, listener)
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { ExceptionMessageFormatter.appendMessage(e, StringBuilder("Couldn't open Google's AdInspector using fallback: ")) }
            }
        }

        private fun openNextGenAdInspector() {
            try {
                XMediatorLogger.debug(Category.debuggingSuite) { "Attempting to open Google's Next-Gen AdInspector using fallback" }
                val mobileAdsClass = Class.forName("com.google.android.libraries.ads.mobile.sdk.MobileAds")
                // Use the common.OnAdInspectorClosedListener interface from next-gen SDK
                val listenerClass = Class.forName("com.google.android.libraries.ads.mobile.sdk.common.OnAdInspectorClosedListener")

                // The next-gen openAdInspector is looked up with the listener as its only
                // parameter, so no activity is passed here, unlike the legacy path.
                val openAdInspectorMethod = mobileAdsClass
                    .getMethod("openAdInspector", listenerClass)

                val listener = Proxy.newProxyInstance(
                    listenerClass.classLoader,
                    arrayOf(listenerClass)
                ) { _, method, _ ->
                    if (method.name == "onAdInspectorClosed") {
                        createClosedCallback().run()
                    }
                    null
                }

                openAdInspectorMethod.invoke(null, listener)
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { ExceptionMessageFormatter.appendMessage(e, StringBuilder("Couldn't open Google's Next-Gen AdInspector using fallback: ")) }
            }
        }

        /**
         * Builds a new Runnable on each call; running it only writes a debug log line.
         */
        private fun createClosedCallback(): Runnable = Runnable {
            XMediatorLogger.debug(Category.debuggingSuite) { "Google's AdInspector closed." }
        }
    }
}
