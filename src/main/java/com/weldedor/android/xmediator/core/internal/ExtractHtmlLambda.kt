/*
 * Builds a coroutine task that reads a WebView's HTML and logs it with the ad's format, mediator,
 * network, eCPM and instance id. It first calls fetchOuterHtml on the IO dispatcher with a
 * WebViewProgressWaiter for the view. If that returns null, it falls back to
 * extractHtmlFromFields. A null or blank result and any thrown exception are only logged, so the
 * task never rethrows.
 */
package com.weldedor.android.xmediator.core.internal

import android.webkit.WebView

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal fun ExtractHtml.extractHtmlTask(webView: WebView): suspend CoroutineScope.() -> Unit = {
    try {
        val html = withContext(dispatchers.io) {
            fetchOuterHtml(webView, WebViewProgressWaiter(webView, this))
        } ?: run {
            XMediatorLogger.debug(ExtractHtml.DETECTOR_TAG) { nullResultMessage() }
            extractHtmlFromFields(webView)
        }
        // A null or blank result skips the chain and reaches the elvis at the end, which logs
        // emptyHtmlMessage.
        html?.takeIf { it.isNotBlank() }
            ?.let {
                // Removing line breaks keeps the whole HTML on one log line.
                it.replace("\n", "").replace("\r", "")
            }?.also { html ->
                XMediatorLogger.info(ExtractHtml.WEBVIEW_TAG) {
                    describeHtml(html)
                }
            } ?: XMediatorLogger.info(ExtractHtml.DETECTOR_TAG) { emptyHtmlMessage() }
    } catch (exception: Exception) {
        XMediatorLogger.warning(ExtractHtml.DETECTOR_TAG) {
            describeFailure(exception)
        }
    }
}

private fun ExtractHtml.nullResultMessage() = formatLogMessage("evaluateJavascript returned null, falling back to reflection")

private fun ExtractHtml.emptyHtmlMessage() = formatLogMessage("HTML is empty")

private fun ExtractHtml.describeHtml(html: String) = "type:${config.format.value}|med:${config.mediatorId}|adnetwork:${config.networkSdk}|ecpm:${config.ecpm}|iid:${config.instanceId}|html:$html"

private fun ExtractHtml.describeFailure(exception: Exception) =
    formatLogMessage("Failed to extract HTML: ${exception.message}")
