/*
 * Fetches a bitmap by URL. It returns the cached one when present; otherwise it downloads on the
 * IO dispatcher, decodes, and caches only successful decodes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Downloads images with OkHttp, serving repeated URLs from [repository]. */
internal class OkHttpImageDownloader(
    private val client: OkHttpClient,
    private val repository: InMemoryImagesRepository,
) {
    /** Null when the request fails or the body is not an image. */
    suspend fun download(url: String): Bitmap? {
        // Cache hits return before any thread switch or request.
        repository.get(url)?.let { return it }
        return withContext(Dispatchers.IO) {
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val bytes = response.takeIf { it.isSuccessful }?.body?.bytes() ?: return@use null
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.also { repository.save(url, it) }
                }
            } catch (e: Exception) {
                // Any thrown exception, from the network or from decoding, is logged at debug
                // level and turned into null.
                XMediatorLogger.debug(Category.debuggingSuite) { "Image download failed for $url: ${e.message}" }
                null
            }
        }
    }
}
