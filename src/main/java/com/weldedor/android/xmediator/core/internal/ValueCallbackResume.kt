/*
 * Bridges a script result callback to a coroutine: it turns the raw value into a plain string or
 * null, then resumes the waiting continuation with it.
 */
package com.weldedor.android.xmediator.core.internal

import android.webkit.ValueCallback
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONArray

internal class ValueCallbackResume(
    private val owner: FullscreenDetector,
    private val continuation: CancellableContinuation<String?>,
) : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
        // Unwraps the JSON-encoded string returned by the script; falls back to stripping quotes.
        var result: String? = null
        // A null result, an empty one or the literal text null skips decoding and resumes with
        // null.
        if (!value.isNullOrEmpty() && value != "null") {
            try {
                // Wrapping the value in brackets lets JSONArray parse a bare JSON value; a numeric
                // result 42 comes back as "42", and an empty decoded string stays null.
                val decoded = JSONArray("[$value]").getString(0)
                if (decoded.isNotEmpty()) {
                    result = decoded
                }
            } catch (e: Exception) {
                val trimmed = value.trim('"')
                if (trimmed.isNotEmpty() && trimmed != "null") {
                    result = trimmed
                }
            }
        }
        continuation.resumeWith(Result.success(result))
    }
}
