/*
 * Runs on the injector's main handler as a self-rescheduling task. Each pass locates the ad
 * WebView, extracts its HTML and classifies it. A result is published to AdStatusHolder and
 * onClassified only when it is known and differs from the previous one. The loop ends when the
 * injector is no longer started or has no handler.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.webkit.WebView
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

/**
 * Periodically re-extracts the ad WebView HTML and classifies the creative,
 * rescheduling itself every 1500 ms while the injector is started.
 */
internal class WebViewClassifier(
    private val fallbackWebView: WebView?,
    private val logTag: Category,
    private val logPrefix: String,
    private val onClassified: (AdClassification) -> Unit,
) : Runnable {

    private var lastClassification: AdClassification? = null

    override fun run() {
        if (!AppLovinHtmlInjector.started) return

        // The WebView is looked up in this order: the injector's cached weak WebView, then the
        // constructor fallback, then a search of the root activity's decor view. A WebView found
        // by that search is cached for later passes.
        var wv = AppLovinHtmlInjector.weakWebView?.get() ?: fallbackWebView
        if (wv == null) {
            val decor = AppLovinHtmlInjector.weakRoot?.get()?.window?.decorView
            if (decor != null) {
                val found = AppLovinHtmlInjector.findWebView(decor)
                if (found != null) {
                    AppLovinHtmlInjector.weakWebView = WeakReference(found)
                    XMediatorLogger.debug(logTag) { "$logPrefix - Found WebView class=${found.javaClass.name} url=${found.url}" }
                    wv = found
                }
            }
        }

        // UNKNOWN covers both a missing WebView and empty HTML, and it is never published, so the
        // previous classification stays in place.
        var cls: AdClassification = AdClassification.UNKNOWN
        if (wv != null) {
            val html = AppLovinHtmlInjector.extractAdHtml(wv).html
            if (html.isNullOrEmpty()) {
                XMediatorLogger.debug(logTag) { "$logPrefix - HTML not available yet" }
            } else {
                cls = AppLovinHtmlInjector.classifyHtml(html, logTag, logPrefix)
                XMediatorLogger.debug(logTag) { "$logPrefix - HTML len=${html.length} classified=$cls" }
            }
        }

        // Only update status when a known classification changed.
        if (cls != AdClassification.UNKNOWN && cls != lastClassification) {
            lastClassification = cls
            AdStatusHolder.status = cls
            onClassified(cls)
        }

        // A null mainHandler silently ends the loop, just as started being false does at the top.
        AppLovinHtmlInjector.mainHandler?.postDelayed(this, 1500L)
    }
}
