/*
 * Watches activity lifecycle events and reacts only to the AppLovin fullscreen activity. On resume
 * it stores a weak reference to that activity in AppLovinHtmlInjector's shared state and asks the
 * injector to inject into it, passing onInject for classification results. On destroy it stops the
 * injector. When the skip-duplicate flag is on, the injector keeps the identity hash of the last
 * injected activity, so a repeated resume of the same instance triggers no second injection.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

internal class AppLovinFullscreenCallbacks(
    private val tag: Category,
    private val logPrefix: String,
    private val onInject: (AdClassification) -> Unit,
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        if (activity.javaClass.name == "com.applovin.adview.AppLovinFullscreenActivity") {
            if (AdapterFeatureFlags.skipDuplicateInjectEnabled) {
                // Comparison is by identity hash, so a repeat resume of the same instance returns
                // early, while a new instance of the activity usually gets a different hash and is
                // injected again.
                val hash = System.identityHashCode(activity)
                val cached = AppLovinHtmlInjector.cachedValue
                if (cached != null && cached == hash) {
                    XMediatorLogger.debug(tag) { "$logPrefix - AppLovinFullscreenActivity already injected, skipping" }
                    return
                }
                AppLovinHtmlInjector.cachedValue = hash
            }
            // The weak reference lets the classifier later reach this activity's window to search
            // for the WebView, without keeping a destroyed activity alive.
            AppLovinHtmlInjector.weakRoot = WeakReference(activity)
            XMediatorLogger.debug(tag) { "$logPrefix - AppLovinFullscreenActivity resumed, trying to inject" }
            AppLovinHtmlInjector.injectIntoActivity(activity, this.tag, logPrefix, onInject)
        }
    }

    @Suppress("EmptyFunctionBlock")
    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        if (activity.javaClass.name == "com.applovin.adview.AppLovinFullscreenActivity") {
            XMediatorLogger.debug(tag) { "$logPrefix - AppLovinFullscreenActivity destroyed, stopping detector" }
            AppLovinHtmlInjector.stop()
        }
    }
}
