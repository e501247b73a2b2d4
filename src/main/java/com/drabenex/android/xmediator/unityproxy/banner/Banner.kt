/*
 * Places a mediated banner ad view over an Android activity's content and relays its ad events to
 * a Unity listener. Public calls may come from any thread, and each one hands its work to the
 * main-thread executor. create must have run before load, show, hide or destroy touch the banner.
 * The view is added to the activity hidden. It becomes visible through show, or after a successful
 * load unless hide was called. Its layout parameters are rebuilt from the stored position mode,
 * custom coordinates and current safe-area insets whenever it is shown or moved, or when the
 * window's root view changes bounds.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.WindowInsets.Type
import android.widget.FrameLayout
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.android.xmediator.unityproxy.dto.toErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.toInstancesDtoArray
import com.drabenex.android.xmediator.unityproxy.dto.toPrebidResultDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.Banner as XMBanner
import com.weldedor.android.xmediator.unityproxy.banner.ensureIsOnTop
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max

/**
 * Both executors can be supplied by the caller; by default view and banner work goes to
 * MainThreadExecutor and listener callbacks go to BackgroundThreadExecutor.
 */
class Banner(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {

    companion object {
        /**
         * Position modes stored in position: top centres the banner horizontally at the top,
         * bottom at the bottom, and custom places its top-left corner at x and y given in dp.
         * getLayoutParams treats any other value as top.
         */
        const val POSITION_TOP = 0
        const val POSITION_BOTTOM = 1
        const val POSITION_CUSTOM = 2

        /**
         * Size codes from the caller, turned into core banner sizes by toXMBannerSize; any unknown
         * code falls back to the phone size.
         */
        const val SIZE_PHONE = 0
        const val SIZE_TABLET = 1
        const val SIZE_MREC = 2
    }

    /**
     * Pixel margins for each edge; getSafeInsets fills a fresh instance for each layout pass and
     * leaves at zero any edge it cannot read.
     */
    private data class Insets(
        var top: Int = 0,
        var bottom: Int = 0,
        var left: Int = 0,
        var right: Int = 0
    )

    /**
     * False until a create block has run on the main thread and assigned banner.
     */
    val isReady: Boolean get() = ::banner.isInitialized && banner.isReady

    /**
     * Atomic so the layout listener and posted blocks see the flag once destroy sets it; show,
     * hide, setPosition, setAdSpace and destroy return early when it is true.
     */
    private val destroyed = AtomicBoolean(false)
    /**
     * Set by hide and cleared by show or create; while true it stops both the layout listener's
     * repositioning and the automatic show after a load.
     */
    private var hidden: Boolean = false
    private var position: Int = 0
    /**
     * Custom coordinates in dp, converted to pixels only when layout parameters are built; they
     * matter only while position is POSITION_CUSTOM.
     */
    private var x: Int = 0
    private var y: Int = 0
    /**
     * Volatile because isReady may read it from threads other than the main one, where create
     * assigns it.
     */
    @Volatile
    private lateinit var banner: XMBanner
    /**
     * Held weakly so the banner does not keep the activity alive; insets are read through it, so
     * it must be assigned before getLayoutParams first runs.
     */
    private lateinit var activityRef: WeakReference<Activity>

    private val layoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        if (!destroyed.get()) {
            // Runs on every layout pass of the root view, even when its bounds are unchanged.
            ensureIsOnTop()
            // Only a real change of bounds, such as after rotation, recomputes margins so insets
            // follow the new window shape; a hidden banner keeps its old parameters until show
            // rebuilds them.
            if (left != oldLeft || right != oldRight || bottom != oldBottom || top != oldTop) {
                if (!hidden) {
                    updatePosition()
                }
            }
        }
    }

    /**
     * Stores the position mode and resets the custom coordinates and hidden before the view is
     * first laid out, since getLayoutParams reads them.
     */
    fun create(activity: Activity, placementId: String, size: Int, position: Int, bannerListener: UnityBannerListener) {
        runOnUiThread {
            this.position = position
            this.x = 0
            this.y = 0
            this.hidden = false
            banner = XMBanner.create(placementId, size.toXMBannerSize())
            banner.setListener(BackgroundBannerListener(bannerListener))
            // Stays gone until show or a successful load makes it visible.
            banner.view.visibility = View.GONE
            // activityRef must be set before addContentView because getLayoutParams reads insets
            // through it.
            activityRef = WeakReference(activity)
            activity.addContentView(banner.view, getLayoutParams())
            activity.window.decorView.rootView.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    /**
     * Same as the other create, but it starts in custom mode at x and y in dp.
     */
    fun create(activity: Activity, placementId: String, size: Int, x: Int, y: Int, bannerListener: UnityBannerListener) {
        runOnUiThread {
            position = POSITION_CUSTOM
            this.x = x
            this.y = y
            this.hidden = false
            banner = XMBanner.create(placementId, size.toXMBannerSize())
            banner.setListener(BackgroundBannerListener(bannerListener))
            banner.view.visibility = View.GONE
            activityRef = WeakReference(activity)
            activity.addContentView(banner.view, getLayoutParams())
            activity.window.decorView.rootView.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    /**
     * Example: SIZE_MREC (2) maps to Mrec, while 7 maps to Phone.
     */
    private fun Int.toXMBannerSize() = when (this) {
        SIZE_TABLET -> XMBanner.Size.Tablet
        SIZE_MREC -> XMBanner.Size.Mrec
        else -> XMBanner.Size.Phone
    }

    /**
     * Without custom properties the banner loads with the core defaults; the result comes back
     * through BackgroundBannerListener.
     */
    fun load(customProperties: CustomPropertiesDto?) {
        runOnUiThread {
            if (customProperties != null) {
                banner.load(customProperties.toCustomProperties())
            } else {
                banner.load()
            }
        }
    }

    /**
     * Switches to custom mode and applies the new margins at once, even while hidden; the view's
     * visibility is left as it is.
     */
    fun setPosition(x: Int, y: Int) {
        runOnUiThread {
            if (destroyed.get()) {
                return@runOnUiThread
            }
            position = POSITION_CUSTOM
            this.x = x
            this.y = y
            updatePosition()
        }
    }

    fun setAdSpace(adSpace: String?) {
        runOnUiThread {
            if (destroyed.get()) {
                return@runOnUiThread
            }
            banner.setAdSpace(adSpace)
        }
    }

    fun show() {
        runOnUiThread {
            if (destroyed.get()) {
                return@runOnUiThread
            }
            hidden = false
            banner.view.visibility = View.VISIBLE
            updatePosition()
        }
    }

    /**
     * Changes the stored mode before laying out, so later layout passes and the automatic show
     * after a reload keep it.
     */
    fun show(position: Int) {
        runOnUiThread {
            if (destroyed.get()) {
                return@runOnUiThread
            }
            this.position = position
            hidden = false
            banner.view.visibility = View.VISIBLE
            updatePosition()
        }
    }

    fun show(x: Int, y: Int) {
        runOnUiThread {
            if (destroyed.get()) {
                return@runOnUiThread
            }
            position = POSITION_CUSTOM
            this.x = x
            this.y = y
            hidden = false
            banner.view.visibility = View.VISIBLE
            updatePosition()
        }
    }

    /**
     * Only hides the view; the banner stays loaded and the layout listener stops moving it.
     */
    fun hide() {
        runOnUiThread {
            if (destroyed.get()) {
                return@runOnUiThread
            }
            hidden = true
            banner.view.visibility = View.GONE
        }
    }

    /**
     * Detaches the view and the layout listener before setting destroyed and destroying the core
     * banner; a second call does nothing.
     */
    fun destroy() {
        runOnUiThread {
            if (destroyed.get()) {
                return@runOnUiThread
            }
            val view = banner.view
            (view.parent as? ViewGroup)?.removeView(view)
            activityRef.get()?.window?.decorView?.removeOnLayoutChangeListener(layoutChangeListener)
            destroyed.set(true)
            banner.destroy()
        }
    }

    private fun ensureIsOnTop() {
        banner.view.ensureIsOnTop()
    }

    /**
     * Assigning new layout params makes the view lay itself out again with the new gravity and
     * margins.
     */
    private fun updatePosition() {
        banner.view.layoutParams = getLayoutParams()
    }

    /**
     * Builds WRAP_CONTENT params whose gravity comes from position and whose margins keep the
     * banner clear of system bars and cutouts.
     */
    private fun getLayoutParams(): FrameLayout.LayoutParams {
        val insets = getSafeInsets()
        val layoutParams = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        when (position) {
            POSITION_BOTTOM -> {
                layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                // From API 35 only the edge the banner sits on gets a vertical inset; on earlier
                // versions both the top and bottom insets apply.
                if (Build.VERSION.SDK_INT >= 35) {
                    layoutParams.topMargin = 0
                    layoutParams.bottomMargin = insets.bottom
                } else {
                    layoutParams.topMargin = insets.top
                    layoutParams.bottomMargin = insets.bottom
                }
                layoutParams.leftMargin = insets.left
                layoutParams.rightMargin = insets.right
            }
            POSITION_CUSTOM -> {
                layoutParams.gravity = Gravity.TOP or Gravity.LEFT
                // Example: x = 10 dp at density 2.75 gives 27.5, truncated to 27 px; with a left
                // inset of 40 the left margin becomes 40, so a custom point never lies under a bar
                // or cutout.
                val marginX = toPx(x).toInt()
                val marginY = toPx(y).toInt()
                layoutParams.leftMargin = if (marginX < insets.left) insets.left else marginX
                layoutParams.topMargin = if (marginY < insets.top) insets.top else marginY
                layoutParams.rightMargin = insets.right
                layoutParams.bottomMargin = insets.bottom
            }
            // Any other position is laid out at the top
            else -> {
                layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                if (Build.VERSION.SDK_INT >= 35) {
                    layoutParams.topMargin = insets.top
                    layoutParams.bottomMargin = 0
                } else {
                    layoutParams.topMargin = insets.top
                    layoutParams.bottomMargin = insets.bottom
                }
                layoutParams.leftMargin = insets.left
                layoutParams.rightMargin = insets.right
            }
        }

        return layoutParams
    }

    /**
     * Uses the system display metrics rather than the activity's resources to scale dp to pixels.
     */
    private fun toPx(value: Int): Float {
        val metrics = Resources.getSystem().displayMetrics
        return value * metrics.density
    }

    /**
     * Every view change and every banner call goes through this executor, so public methods return
     * before their work runs.
     */
    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute {
            block.invoke()
        }
    }

    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute {
            block.invoke()
        }
    }

    /**
     * Below API 28, and whenever the root insets are not yet available, every edge stays zero.
     * From 35 each edge takes the larger of the system-bars inset and the status or navigation bar
     * inset. On every version from 28, each edge is then raised to the cutout's safe inset if that
     * is larger. Example: a status top of 63 with a cutout top of 80 gives a top of 80.
     */
    private fun getSafeInsets(): Insets {
        val result = Insets()
        if (Build.VERSION.SDK_INT >= 28) {
            activityRef.get()?.window?.also { window ->
                window.decorView.rootWindowInsets?.also { rootWindowInsets ->
                    if (Build.VERSION.SDK_INT >= 35) {
                        val systemContent = rootWindowInsets.getInsets(Type.systemBars())
                        val navigationContent = rootWindowInsets.getInsets(Type.navigationBars())
                        val statusContent = rootWindowInsets.getInsets(Type.statusBars())
                        result.top = max(systemContent.top, statusContent.top)
                        result.left = max(systemContent.left, navigationContent.left)
                        result.bottom = max(systemContent.bottom, navigationContent.bottom)
                        result.right = max(systemContent.right, navigationContent.right)
                    }
                    rootWindowInsets.displayCutout?.also { displayCutout ->
                        result.top = max(result.top, displayCutout.safeInsetTop)
                        result.left = max(result.left, displayCutout.safeInsetLeft)
                        result.bottom = max(result.bottom, displayCutout.safeInsetBottom)
                        result.right = max(result.right, displayCutout.safeInsetRight)
                    }
                }
            }
        }
        return result
    }

    /**
     * Inner so it can read hidden and position and call show; each callback converts core entities
     * to DTOs on the background executor before calling the Unity listener.
     */
    inner class BackgroundBannerListener(private val listener: UnityBannerListener) : XMBanner.Listener {
        override fun onNetworkImpression(loadResult: LoadResult) = runOnBackgroundThread {
            listener.onNetworkImpression(loadResult.toInstancesDtoArray(), loadResult.extras)
        }

        override fun onImpression(impressionData: ImpressionData) = runOnBackgroundThread {
            listener.onImpression(ImpressionDataDto.from(impressionData))
        }

        override fun onPrebiddingFinished(result: PrebiddingResults) = runOnBackgroundThread {
            listener.onPrebiddingFinished(result.results.map { it.toPrebidResultDto() }.toTypedArray())
        }

        /**
         * After each successful load the view is shown again at the stored position unless hide
         * was called, and then the listener is told; show itself runs later on the main thread.
         */
        override fun onLoaded(loadResult: LoadResult) = runOnBackgroundThread {
            if (!hidden) {
                show(position)
            }
            return@runOnBackgroundThread listener.onLoaded(LoadResultDto.from(loadResult), loadResult.extras)
        }

        /**
         * The load result may be null, in which case the listener receives null as well.
         */
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) = runOnBackgroundThread {
            listener.onFailedToLoad(loadError.toErrorDto(), loadResult?.let { result -> LoadResultDto.from(result) })
        }

        override fun onFailedToShow(showError: ShowError) = runOnBackgroundThread {
            listener.onFailedToShow(showError.toDto())
        }

        override fun onShowed() = runOnBackgroundThread {
            listener.onShowed()
        }

        override fun onClicked() = runOnBackgroundThread {
            listener.onClicked()
        }

        override fun onDismissed() = runOnBackgroundThread {
            listener.onDismissed()
        }
    }
}
