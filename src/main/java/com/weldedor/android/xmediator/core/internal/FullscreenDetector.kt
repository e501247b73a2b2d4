package com.weldedor.android.xmediator.core.internal

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.reflect.Field
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Detects and extracts the original creative content from fullscreen ad activities.
 * 
 * This detector registers Activity lifecycle callbacks to find the WebView of a
 * fullscreen AppLovin ad and reads its creative through reflection.
 */
internal class FullscreenDetector(
    internal val config: CreativeAdInfo,
    internal val dispatchers: DispatcherProvider,
    private val application: Application
) {
    
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others started on this
     * scope.
     */
    val scope = CoroutineScope(SupervisorJob() + dispatchers.dispatcher.value)
    
    private var webViewCallbacks: WebViewLifecycleCallbacks? = null
    var registered = false
    
    /**
     * Safe to call repeatedly: once the field is cleared, later calls do nothing, and any error
     * from the platform on unregistering is swallowed.
     */
    fun unregisterCallbacks() {
        webViewCallbacks?.let {
            try {
                application.unregisterActivityLifecycleCallbacks(it)
            } catch (_: Throwable) { }
        }
        // Cleared even if unregistering threw, so a later registerCallbacks starts from a clean
        // state.
        webViewCallbacks = null
    }
    
    /**
     * Each call creates and registers a new callbacks object. Calling twice without unregistering
     * leaves the first one registered and no longer referenced here.
     */
    fun registerCallbacks() {
        val callbacks = WebViewLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(callbacks)
        webViewCallbacks = callbacks
    }
    
    /**
     * Depth-first, in child order. The first WebView found wins, so a later sibling WebView is
     * never returned.
     */
    fun findWebView(root: View): WebView? {
        // The root itself counts, so passing a WebView directly returns it unchanged.
        if (root is WebView) return root
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                val child = root.getChildAt(i)
                val f = findWebView(child)
                if (f != null) return f
            }
        }
        return null
    }
    
    /**
     * Extracts the creative JSON from the WebView found in the given view.
     * Uses reflection to access the 'e' field of the AppLovin WebView.
     */
    fun extractCreative(adMuxActivity: View) {
        // Every step logs and returns early on a miss. Nothing is returned to the caller; a found
        // creative is only written to the JSON_TAG debug log.
        try {
            // Buscar el WebView
            val webView = findWebView(adMuxActivity)
            
            if (webView == null) {
                XMediatorLogger.info(DETECTOR_TAG) { withLogPrefix("AppLovin creative not found - no WebView") }
                return
            }
            
            // Verificar que sea un WebView instanciado desde applovin (b.java extends WebView)
            val webViewClass = webView.javaClass
            // The substring check also accepts any class whose name contains "applovin" in any
            // case, so an exact name match is not required.
            val isAppLovinWebView = webViewClass.name == "com.applovin.impl.adview.b" ||
                                    webViewClass.name.contains("applovin", ignoreCase = true)
            
            if (!isAppLovinWebView) {
                XMediatorLogger.info(DETECTOR_TAG) { withLogPrefix("AppLovin creative not found - WebView is not AppLovin class") }
                return
            }
            
            // Buscar un campo que se llame 'e' 
            var eField: Field? = null
            var clazz: Class<*>? = webViewClass
            // getDeclaredField only sees fields of one class, so the walk climbs superclasses
            // until "e" is found or the hierarchy ends.
            while (clazz != null) {
                try {
                    eField = clazz.getDeclaredField("e")
                    break
                } catch (nsf: NoSuchFieldException) {
                    clazz = clazz.superclass
                }
            }
            
            if (eField == null) {
                XMediatorLogger.info(DETECTOR_TAG) { withLogPrefix("AppLovin creative not found - field 'e' not found") }
                return
            }
            
            // Needed because getDeclaredField can return non-public fields, which cannot be read
            // otherwise.
            eField.isAccessible = true
            val eObject = eField.get(webView)
            
            if (eObject == null) {
                XMediatorLogger.info(DETECTOR_TAG) { withLogPrefix("AppLovin creative not found - field 'e' is null") }
                return
            }
            
            // Intentar encontrar el JSON dentro del objeto
            // Buscar en diferentes campos posibles que contengan el JSON
            val jsonString = extractJsonFromObject(eObject)
            
            // Covers both no match and an empty match. The message names originalFullResponse even
            // when a different field or strategy was tried.
            if (jsonString.isNullOrEmpty()) {
                XMediatorLogger.info(DETECTOR_TAG) { withLogPrefix("AppLovin creative not found - originalFullResponse is null or empty") }
                return
            }
            
            XMediatorLogger.debug(JSON_TAG) { jsonString }
            
        } catch (e: Exception) {
            XMediatorLogger.warning(DETECTOR_TAG) { withLogPrefix("Failed to extract AppLovin creative: ${e.message}") }
        }
    }
    
    /**
     * Extrae JSON de un objeto que puede ser String o JSONObject
     * Intenta múltiples estrategias para encontrar el JSON
     */
    fun extractJsonFromObject(obj: Any): String? {
        // Returns the first hit. Strategy 1 follows a fixed name order and wins over strategy 2;
        // null means neither matched or reflection failed.
        try {
            val clazz = obj.javaClass
            
            // Estrategia 1: Buscar campos comunes que contengan el JSON
            val jsonFieldNames = listOf("originalFullResponse", "fullResponse", "adObject", "response")
            // A field found by name is used only if its text starts with "{" or "[". For example,
            // a response of "ok" is skipped and the next name is tried.
            for (fieldName in jsonFieldNames) {
                var field: Field? = null
                var currentClass: Class<*>? = clazz
                while (currentClass != null) {
                    try {
                        field = currentClass.getDeclaredField(fieldName)
                        break
                    } catch (nsf: NoSuchFieldException) {
                        currentClass = currentClass.superclass
                    }
                }
                
                if (field != null) {
                    field.isAccessible = true
                    val fieldValue = field.get(obj)
                    val jsonStr = fieldValue?.toString()
                    if (!jsonStr.isNullOrEmpty() && (jsonStr.startsWith("{") || jsonStr.startsWith("["))) {
                        XMediatorLogger.debug(DETECTOR_TAG) { withLogPrefix("Found JSON in field '$fieldName' of class ${clazz.name}") }
                        return jsonStr
                    }
                }
            }
            
            // Estrategia 2: Buscar todos los campos que contengan JSON válido
            clazz.declaredFields.forEach { field ->
                try {
                    field.isAccessible = true
                    val fieldValue = field.get(obj)
                    if (fieldValue != null) {
                        val fieldType = fieldValue.javaClass.name.lowercase()
                        // Matches by the runtime value's class name, so a field declared as Any
                        // that holds a JSONObject still qualifies.
                        if (fieldType.contains("json") || fieldValue.javaClass.simpleName == "JSONObject") {
                            val jsonStr = fieldValue.toString()
                            if (jsonStr.startsWith("{") || jsonStr.startsWith("[")) {
                                XMediatorLogger.debug(DETECTOR_TAG) { withLogPrefix("Found JSON object in field '${field.name}' (type: ${fieldValue.javaClass.simpleName})") }
                                return jsonStr
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Continuar
                }
            }
            
            // Ningún campo contiene JSON: listar los campos disponibles
            XMediatorLogger.debug(DETECTOR_TAG) { withLogPrefix("No JSON field found in ${clazz.name}. Available fields: ${clazz.declaredFields.joinToString { it.name }}") }
            
        } catch (e: Exception) {
            XMediatorLogger.warning(DETECTOR_TAG) { withLogPrefix("Failed to extract JSON via reflection: ${e.message}") }
        }
        
        return null
    }
    
    /**
     * Fetches the HTML content of the WebView found in the given view asynchronously.
     * @param view The view that contains the WebView to extract HTML from
     */
    suspend fun fetchHtmlFromWebView(view: View) {
        val webView = findWebView(view)
        if (webView == null) {
            XMediatorLogger.info(DETECTOR_TAG) { withLogPrefix("WebView not found") }
            return
        }
        // Reflection runs on the default dispatcher. If it yields null, evaluateOuterHtml posts
        // the evaluateJavascript call to the WebView's thread.
        withContext(dispatchers.dispatcher.value) {
            // Buscar contenido HTML en campos de la clase (e, n) y, si no hay, en el documento del WebView
            val htmlContent = extractHtmlFromFields(webView) ?: evaluateOuterHtml(webView)
            
            if (htmlContent != null && htmlContent.isNotEmpty()) {
                XMediatorLogger.info(WEBVIEW_TAG) { withLogPrefix("full html found at native level: $htmlContent") }
            } else {
                XMediatorLogger.info(WEBVIEW_TAG) { withLogPrefix("Could not extract HTML content") }
            }
        }
    }
    
    /**
     * Evaluates the outer HTML of the document loaded in the WebView.
     */
    suspend fun evaluateOuterHtml(webView: WebView): String? = suspendCancellableCoroutine { continuation ->
        webView.post {
            webView.evaluateJavascript("document.documentElement.outerHTML") { html ->
                if (continuation.isActive) continuation.resume(html)
            }
        }
    }
    
    /**
     * Extrae el HTML del creative desde los campos 'e' y 'n' del AppLovin WebView
     */
    fun extractHtmlFromFields(webView: WebView): String? {
        try {
            val webViewClass = webView.javaClass
            
            var eField: Field? = null
            var clazz: Class<*>? = webViewClass
            while (clazz != null) {
                try {
                    eField = clazz.getDeclaredField("e")
                    break
                } catch (nsf: NoSuchFieldException) {
                    clazz = clazz.superclass
                }
            }
            
            if (eField == null) {
                return null
            }
            
            eField.isAccessible = true
            val eObject = eField.get(webView) ?: return null
            
            // Campo n, que puede contener el HTML del creative
            var nField: Field? = null
            clazz = eObject.javaClass
            while (clazz != null) {
                try {
                    nField = clazz.getDeclaredField("n")
                    break
                } catch (nsf: NoSuchFieldException) {
                    clazz = clazz.superclass
                }
            }
            
            // Only a String value of n counts. Any other type reads as null and falls through to
            // the scan.
            val nValue = if (nField != null) {
                nField.isAccessible = true
                nField.get(eObject) as? String
            } else null
            
            if (!nValue.isNullOrEmpty()) {
                return nValue
            }
            
            // Buscar en todos los campos String del eObject
            eObject.javaClass.declaredFields.forEach { field ->
                if (field.type == String::class.java) {
                    field.isAccessible = true
                    val value = field.get(eObject) as? String
                    if (value != null) {
                        val lower = value.lowercase()
                        // Buscar si parece contener HTML
                        if (lower.contains("<html") || lower.contains("<body") || lower.contains("<a ") || lower.contains("<button")) {
                            return value
                        }
                    }
                }
            }
            
        } catch (e: Exception) {
            // Logged at debug level only, because a miss here is expected and the caller falls
            // back to the page's outerHTML.
            XMediatorLogger.debug(DETECTOR_TAG) { withLogPrefix("Failed to extract HTML from fields: ${e.message}") }
        }
        
        return null
    }
    
    /**
     * Example output: "[label](lid:123) WebView not found".
     */
    fun withLogPrefix(message: String): String = "[${config.adNetwork}](lid:${config.lifecycleId}) $message"
    
    companion object {
        val DETECTOR_TAG = Category("CREATIVE-DETECTOR")
        val WEBVIEW_TAG = Category("CREATIVE-WEBVIEW")
        val JSON_TAG = Category("MAX-JSON")
    }
}
