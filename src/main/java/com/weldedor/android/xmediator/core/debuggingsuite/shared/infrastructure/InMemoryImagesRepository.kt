/*
 * A process-wide bitmap cache keyed by URL in a concurrent map. Entries are never removed, and
 * saving a URL again replaces its bitmap.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap

/** Network logos already downloaded, by URL, for the life of the process. */
internal object InMemoryImagesRepository {
    private val images = ConcurrentHashMap<String, Bitmap>()

    fun get(url: String): Bitmap? = images[url]

    fun save(url: String, image: Bitmap) {
        images[url] = image
    }
}
