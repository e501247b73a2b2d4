/*
 * Loads a bitmap from a URL into an ImageView on the main thread through the shared image
 * downloader, and finds a network's logo URL by its name. Each setNetworkImageUrl cancels the
 * previous load and clears the image before it starts, so a recycled view never shows a late
 * result for an older URL. Detaching from the window also cancels the load.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** An ImageView that shows an image downloaded from a URL; a new URL or a recycle drops the old load. */
class RemoteImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ImageView(context, attrs) {
    private var loadJob: Job? = null

    fun setNetworkImageUrl(url: String?) {
        onViewRecycled()
        // A null or blank URL stops here and leaves the view empty.
        if (url.isNullOrBlank()) return
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            ServiceLocator.imageDownloader.download(url)?.let { setImageBitmap(it) }
        }
    }

    fun onViewRecycled() {
        loadJob?.cancel()
        loadJob = null
        setImageDrawable(null)
    }

    override fun onDetachedFromWindow() {
        loadJob?.cancel()
        super.onDetachedFromWindow()
    }
}

/** Shows the logo of the network with this name, as the debugging suite init response gives it. */
fun RemoteImageView.setNetworkImageUrlByName(name: String) {
    // The name match ignores case. An unknown name gives a null URL, which only clears the view.
    val network = ServiceLocator.networkRepository.list().firstOrNull { it.name.equals(name, ignoreCase = true) }
    setNetworkImageUrl(network?.imageUrl)
}
