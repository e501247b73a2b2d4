/*
 * Once started, registers activity lifecycle callbacks on the application, and for a given
 * activity finds a WebView in its decor view, reads ad HTML out of that WebView's internals by
 * reflection, classifies it as NEXT, CTA, UNKNOWN or ERROR, stores the result in AdStatusHolder
 * and passes it to a callback. The singleton's mutable state (started flag, main-thread handler,
 * pending retry, weak references) is shared by all calls and reset by stop(). injectIntoActivity
 * does nothing until start has run. When no WebView is found yet, or polling is enabled, a
 * WebViewClassifier is posted to the main handler, replacing any earlier pending one.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.applovin.impl.sdk.ad.AppLovinAdImpl
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.lang.reflect.Field

internal object AppLovinHtmlInjector {

    private val htmlTag = Category("MAX-HTML")
    private val jsonTag = Category("MAX-JSON")

    /**
     * Set from isDebugInfoEnabled in start; controls whether the full HTML is also logged under
     * the MAX-HTML category.
     */
    private var logEnabled = false

    /**
     * Guards start against registering callbacks twice; stop clears it so start can run again.
     */
    var started = false
    private var application: Application? = null
    var mainHandler: Handler? = null
    /**
     * At most one retry is kept: each scheduling removes the previous one from the handler before
     * posting the new one.
     */
    private var pendingRetry: WebViewClassifier? = null

    @JvmField
    var lifecycleCallbacks: AppLovinFullscreenCallbacks? = null

    var cachedValue: Int? = null

    @JvmStatic
    @JvmName("start")
    fun start(
        application: Application,
        logTag: Category,
        logPrefix: String,
        isDebugInfoEnabled: Boolean,
        onClassified: (AdClassification) -> Unit
    ) {
        // Later calls return here, so the first call's application, handler and callbacks stay in
        // place and the new arguments are ignored.
        if (started) return
        started = true
        this.application = application
        // Bound to the main looper, so posted retries run on the UI thread.
        mainHandler = Handler(Looper.getMainLooper())
        logEnabled = isDebugInfoEnabled
        val callbacks = AppLovinFullscreenCallbacks(
            tag = logTag,
            logPrefix = logPrefix,
            onInject = onClassified
        )
        application.registerActivityLifecycleCallbacks(callbacks)
        lifecycleCallbacks = callbacks
    }

    @JvmStatic
    fun stop() {
        started = false
        // The queued retry is removed before the handler is dropped; with mainHandler null, later
        // posts in injectIntoActivity are skipped by the safe call.
        pendingRetry?.let { mainHandler?.removeCallbacks(it) }
        pendingRetry = null
        mainHandler = null
        weakWebView = null
        weakRoot = null
        cachedValue = null
        // Unregistration errors are swallowed so stop always goes on to clear the remaining
        // fields.
        lifecycleCallbacks?.let { cb ->
            try {
                application?.unregisterActivityLifecycleCallbacks(cb)
            } catch (_: Throwable) {
            }
        }
        lifecycleCallbacks = null
        application = null
    }

    /**
     * Held weakly so the singleton does not keep an activity or its WebView reachable; stop clears
     * both.
     */
    var weakWebView: WeakReference<WebView>? = null
    var weakRoot: WeakReference<Activity>? = null

    fun injectIntoActivity(
        activity: Activity,
        logTag: Category,
        logPrefix: String,
        onClassified: (AdClassification) -> Unit
    ) {
        // Calls before start, or after stop, only log and return.
        if (!started) {
            XMediatorLogger.debug(logTag) { "$logPrefix - injectIntoActivity: !active" }
            return
        }

        // Root del DecorView
        val root = activity.window?.decorView
        if (root == null) {
            XMediatorLogger.debug(logTag) { "$logPrefix - injectIntoActivity: root == null" }
            return
        }

        // Busca el WebView dentro del DecorView
        val webView = findWebView(root)
        if (webView == null) {
            XMediatorLogger.debug(logTag) { "$logPrefix - WebView not found yet; will retry" }
            // Programa reintento de búsqueda de WebView
            val retry = WebViewClassifier(
                fallbackWebView = null,
                logTag = logTag,
                logPrefix = logPrefix,
                onClassified = onClassified
            )
            // The retry carries no fallback WebView, so it has to look for one again.
            pendingRetry?.let { mainHandler?.removeCallbacks(it) }
            pendingRetry = retry
            mainHandler?.post(retry)
            return
        }

        try {
            // Extrae HTML (gestiona JSON solo si está habilitado el flag)
            val html = extractAdHtml(webView)
            if (html.json != null) XMediatorLogger.debug(jsonTag) { html.json }
            // With null or empty HTML there is no status update and no callback, but the polling
            // below can still be scheduled.
            if (html.html?.isNotEmpty() == true) {
                val type = classifyHtml(html.html, logTag, logPrefix)

                XMediatorLogger.debug(logTag) { "$logPrefix - Fallback HTML length=${html.html.length} classified=$type" }
                if (logEnabled) XMediatorLogger.debug(htmlTag) { html.html }

                // Written before the callback so the callback already sees the new status.
                AdStatusHolder.status = type

                onClassified(type)
            }

        } catch (t: Throwable) {
            XMediatorLogger.error(logTag) { "$logPrefix - Failed to inject: ${t.message}" }
            // Any throwable in the try block lands here, so if onClassified throws after a
            // successful classification it is called a second time with ERROR.
            AdStatusHolder.status = AdClassification.ERROR
            onClassified(AdClassification.ERROR)
        }

        // Programa reintento de búsqueda de WebView si el flag lo permite
        if (AdapterFeatureFlags.schedulePollEnabled) {
            // Unlike the earlier retry, this one is seeded with the WebView just found.
            val retry = WebViewClassifier(
                fallbackWebView = webView,
                logTag = logTag,
                logPrefix = logPrefix,
                onClassified = onClassified
            )
            pendingRetry?.let { mainHandler?.removeCallbacks(it) }
            pendingRetry = retry
            mainHandler?.post(retry)
        }
    }


    /*───────────────────────────  HTML extraction  ───────────────────────────*/

    data class ExtractedHtml(
        val html: String?,
        val json: String?
    )

    /**
     * Depth-first search: a WebView is returned as soon as it is reached, whatever its class name,
     * and its own children are not searched. In a ViewGroup, the first descendant whose class name
     * matches AppLovin wins at once; otherwise the first WebView in child order is kept. Example:
     * children [plain WebView, layout holding an AppLovin WebView] gives the AppLovin one.
     */
    fun findWebView(view: View): WebView? {
        if (view is WebView) {
            val className = view.javaClass.name
            if (className == "com.applovin.impl.adview.b" || className.contains("applovin", ignoreCase = true)) {
                return view
            }
            return view
        }
        if (view is ViewGroup) {
            var best: WebView? = null
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                val found = findWebView(child)
                if (found != null) {
                    val className = found.javaClass.name
                    if (className == "com.applovin.impl.adview.b" || className.contains("applovin", ignoreCase = true)) {
                        return found
                    }
                    if (best == null) best = found
                }
            }
            return best
        }
        return null
    }

    /**
     * Only WebViews whose class name matches AppLovin are read; any other WebView, or any
     * exception along the way, yields both values null, which also drops the JSON.
     */
    fun extractAdHtml(webView: WebView): ExtractedHtml = runCatching {
        val wvClazz = webView.javaClass
        if (wvClazz.name != "com.applovin.impl.adview.b" &&
            !wvClazz.name.contains("applovin", ignoreCase = true)
        ) {
            return@runCatching ExtractedHtml(null, null)
        }

        // Campo "e" -> objeto renderer/tracker
        var eField: Field? = null
        // getDeclaredField only sees fields declared on that exact class, so the lookup walks up
        // through the superclasses.
        var c: Class<*>? = wvClazz
        while (c != null) {
            try {
                eField = c.getDeclaredField("e")
                break
            } catch (_: NoSuchFieldException) {
                c = c.superclass
            }
        }
        if (eField == null) return@runCatching ExtractedHtml(null, null)

        eField.isAccessible = true
        // A null field value also ends the extraction with both values null.
        val rendererOrTracker = eField.get(webView) ?: return@runCatching ExtractedHtml(null, null)

        // JSON (opcional)
        val json = if (AdapterFeatureFlags.logJsonEnabled) {
            (rendererOrTracker as? AppLovinAdImpl)?.originalFullResponse?.toString()
        } else null

        // Campo "n" -> String con HTML
        var nField: Field? = null
        c = rendererOrTracker.javaClass
        while (c != null) {
            try {
                nField = c.getDeclaredField("n")
                break
            } catch (_: NoSuchFieldException) {
                c = c.superclass
            }
        }
        var html: String? = null
        if (nField != null) {
            nField.isAccessible = true
            // A non-String value becomes null through the safe cast, which leads to the generic
            // scan.
            html = nField.get(rendererOrTracker) as? String
        }

        if (!html.isNullOrEmpty()) return@runCatching ExtractedHtml(html, json)

        // Escaneo genérico de Strings
        val fields: Array<Field> = rendererOrTracker.javaClass.declaredFields
        for (f in fields) {
            if (f.type == String::class.java) {
                f.isAccessible = true
                val candidate = f.get(rendererOrTracker) as? String
                if (candidate != null) {
                    val lc = candidate.lowercase()
                    if (lc.contains("<html") || lc.contains("<body") || lc.contains("<a ") || lc.contains("<button")) {
                        return@runCatching ExtractedHtml(candidate, json)
                    }
                }
            }
        }
        // No HTML was found, but the JSON, if any, is still returned.
        ExtractedHtml(null, json)
    }.getOrElse { ExtractedHtml(null, null) }

    /*──────────────────────────────  Classifier  ─────────────────────────────*/

    fun classifyHtml(html: String, logTag: Category, logPrefix: String): AdClassification {
        // Lowercased once, so every pattern below is written in lowercase and matches
        // case-insensitively.
        val lower = html.lowercase()
        var type: AdClassification? = null

        // ── 1. Extrae bloque controlButton
        val idx = lower.indexOf("\"controlbutton\"")
        var isTwoArrows = false
        var textNext = false
        var textGP = false
        var hasNRAction = false

        if (idx >= 0) {
            // The window is clamped to the text length: idx 1000 in a 2800-char string gives end
            // 2800, a 1800-char block.
            val end = (idx + 2500).coerceAtMost(lower.length)
            val block = lower.substring(idx, end)

            // ── 2. ¿"style":"twoarrows"?
            isTwoArrows = block.contains("\"style\":\"twoarrows\"")

            // ── 3. Coincide  "text": "Next"   o   "text":"Google Play"
            val rNext = Regex("\"textdefinition\"[\\s\\S]{0,200}?\"text\"\\s*:\\s*\"\\s*next\\s*\"", RegexOption.DOT_MATCHES_ALL)
            // Matches "textdefinition" followed within 200 chars by "text": "next", allowing
            // whitespace around the colon and inside the quotes, e.g. "textdefinition":{"text": "
            // next "}.
            textNext = rNext.containsMatchIn(block)
            val rGP = Regex("\"textdefinition\"[\\s\\S]{0,200}?\"text\"\\s*:\\s*\"\\s*google play\\s*\"", RegexOption.DOT_MATCHES_ALL)
            textGP = rGP.containsMatchIn(block)

            // ── 4. ¿Existe "redirect" dentro de alguna lista actions?
            val actions = Regex("\"actions\"\\s*:\\s*\\[(.*?)\\]", RegexOption.DOT_MATCHES_ALL)
                .findAll(block)
                .joinToString(",") { it.groupValues[1].lowercase() }
                .contains("redirect")
            hasNRAction = actions

            // ── 5. Reglas
            // NEXT → twoArrows=true, text="Next", redirect ausente
            if (isTwoArrows && textNext && !hasNRAction) {
                type = AdClassification.NEXT
            }

            // CTA → twoArrows=true, text="Google Play", redirect presente
            if (isTwoArrows && textGP && hasNRAction) {
                type = AdClassification.CTA
            }
        }

        XMediatorLogger.debug(logTag) { "$logPrefix - classifyHtml signals: twoArrows=$isTwoArrows, textIsNext=$textNext, textIsGooglePlay=$textGP, actionsHasRedirect=$hasNRAction" }

        // A null type is reported as UNKNOWN.
        return type ?: AdClassification.UNKNOWN
    }
}
