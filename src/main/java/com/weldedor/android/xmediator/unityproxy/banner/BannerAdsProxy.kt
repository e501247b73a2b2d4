/*
 * Exposes banner ads to Unity as static JVM methods that forward to XMediatorAds.banner, turning
 * integer size and position codes into SDK sizes and FrameLayout parameters. Apart from isReady
 * and createAdaptiveSize, every entry point runs its work as a task handed to mainThreadExecutor.
 * Each create call stores the activity in activityRef, creates the banner, then attaches its view
 * to the activity content in a hidden state. Later, show, hide and setPosition change that view's
 * visibility and layout parameters. Margins come from getSafeInsets, which reads activityRef, so a
 * create must run before any positioning call.
 */
package com.weldedor.android.xmediator.unityproxy.banner

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.Banner
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import kotlin.jvm.JvmStatic
import kotlin.math.max

internal object BannerAdsProxy {

    private const val POSITION_TOP = 0
    private const val POSITION_BOTTOM = 1
    private const val SIZE_PHONE = 0
    private const val SIZE_TABLET = 1
    private const val SIZE_MREC = 2

    /**
     * Set by every create call and read only by getSafeInsets. The weak reference does not keep
     * the activity alive.
     */
    private lateinit var activityRef: WeakReference<Activity>
    private val mainThreadExecutor: Executor = MainThreadExecutor
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor

    @JvmStatic
    fun addListener(listener: UnityBannerAdsListener) {
        runAsyncOnMainThread {
            // Wraps the Unity listener together with backgroundThreadExecutor before registering
            // it with the SDK.
            XMediatorAds.banner.addListener(BannerAdsBackgroundListener(listener, backgroundThreadExecutor))
        }
    }

    @JvmStatic
    fun load(placementId: String) {
        runAsyncOnMainThread {
            XMediatorAds.banner.load(placementId)
        }
    }

    /**
     * Queried directly on the caller's thread instead of through the executor, so the answer is
     * returned synchronously.
     */
    @JvmStatic
    fun isReady(placementId: String): Boolean = XMediatorAds.banner.isReady(placementId)

    @JvmStatic
    fun create(activity: Activity, placementId: String, bannerSizeIndex: Int, position: Int) {
        runAsyncOnMainThread {
            // Stored before attachBanner runs so that getSafeInsets measures this activity's
            // insets when building the margins.
            activityRef = WeakReference(activity)
            XMediatorAds.banner.create(placementId, mapToBannerSize(bannerSizeIndex))
            attachBanner(activity, placementId, position)
        }
    }

    @JvmStatic
    fun create(activity: Activity, placementId: String, bannerSizeIndex: Int, x: Int, y: Int) {
        runAsyncOnMainThread {
            activityRef = WeakReference(activity)
            XMediatorAds.banner.create(placementId, mapToBannerSize(bannerSizeIndex))
            attachBanner(activity, placementId, x, y)
        }
    }

    /**
     * A negative maxWidth is passed on as null. This only builds the size; it neither creates nor
     * attaches a banner.
     */
    @JvmStatic
    fun createAdaptiveSize(activity: Activity, maxWidth: Int): Banner.Size = Banner.Size.Adaptive.create(activity, maxWidth.takeIf { it >= 0 })

    @JvmStatic
    fun createAdaptive(activity: Activity, placementId: String, maxWidth: Int, position: Int) {
        runAsyncOnMainThread {
            activityRef = WeakReference(activity)
            val adaptiveSize = Banner.Size.Adaptive.create(activity, maxWidth.takeIf { it >= 0 })
            XMediatorAds.banner.create(placementId, adaptiveSize)
            attachBanner(activity, placementId, position)
        }
    }

    @JvmStatic
    fun createAdaptive(activity: Activity, placementId: String, maxWidth: Int, x: Int, y: Int) {
        runAsyncOnMainThread {
            activityRef = WeakReference(activity)
            val adaptiveSize = Banner.Size.Adaptive.create(activity, maxWidth.takeIf { it >= 0 })
            XMediatorAds.banner.create(placementId, adaptiveSize)
            attachBanner(activity, placementId, x, y)
        }
    }

    @JvmStatic
    fun setPosition(placementId: String, position: Int) {
        runAsyncOnMainThread {
            // Does nothing when the placement has no view. Repositioning also makes the banner
            // visible.
            XMediatorAds.banner.getView(placementId)?.apply {
                layoutParams = getLayoutParams(position)
                visibility = View.VISIBLE
            }
        }
    }

    @JvmStatic
    fun setAdSpace(placementId: String, adSpace: String?) {
        runAsyncOnMainThread {
            XMediatorAds.banner.setAdSpace(placementId, adSpace)
        }
    }

    @JvmStatic
    fun setPosition(placementId: String, x: Int, y: Int) {
        runAsyncOnMainThread {
            XMediatorAds.banner.getView(placementId)?.apply {
                layoutParams = getLayoutParamsCustom(x, y)
                visibility = View.VISIBLE
            }
        }
    }

    @JvmStatic
    fun show(placementId: String) {
        runAsyncOnMainThread { makeBannerVisible(placementId) }
    }

    @JvmStatic
    fun show(placementId: String, position: Int) {
        runAsyncOnMainThread {
            // setPosition posts its own task to the executor, so the new layout is applied in a
            // separate task rather than inline here.
            setPosition(placementId, position)
            makeBannerVisible(placementId)
        }
    }

    @JvmStatic
    fun show(placementId: String, x: Int, y: Int) {
        runAsyncOnMainThread {
            setPosition(placementId, x, y)
            makeBannerVisible(placementId)
        }
    }

    @JvmStatic
    fun hide(placementId: String) {
        runAsyncOnMainThread {
            XMediatorAds.banner.getView(placementId)?.apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Called only from inside executor tasks, so it updates the view directly without posting
     * again.
     */
    private fun makeBannerVisible(placementId: String) {
        XMediatorAds.banner.getView(placementId)?.apply {
            visibility = View.VISIBLE
        }
    }

    private fun attachBanner(activity: Activity, placementId: String, position: Int) {
        XMediatorAds.banner.getView(placementId)?.apply {
            // The banner starts hidden and appears only after a show or setPosition call.
            visibility = View.GONE
            // A view that already has a parent is not re-added, so the layout parameters built
            // here are not applied to it and no second listener is registered.
            if (parent == null) {
                activity.addContentView(this, getLayoutParams(position))
                activity.window.decorView.rootView.addOnLayoutChangeListener(
                    BannerOnTopHierarchyLayoutChangeListener(this)
                )
            }
        }
    }

    private fun attachBanner(
        activity: Activity,
        placementId: String,
        x: Int,
        y: Int
    ) {
        XMediatorAds.banner.getView(placementId)?.apply {
            visibility = View.GONE
            if (parent == null) {
                activity.addContentView(this, getLayoutParamsCustom(x, y))
                activity.window.decorView.rootView.addOnLayoutChangeListener(
                    BannerOnTopHierarchyLayoutChangeListener(this)
                )
            }
        }
    }

    /**
     * Unknown codes fall back to Phone; for example, index 5 maps to Banner.Size.Phone.
     */
    private fun mapToBannerSize(bannerSizeIndex: Int) =
        when (bannerSizeIndex) {
            SIZE_PHONE -> Banner.Size.Phone
            SIZE_TABLET -> Banner.Size.Tablet
            SIZE_MREC -> Banner.Size.Mrec
            else -> Banner.Size.Phone
        }

    private fun getLayoutParams(position: Int): FrameLayout.LayoutParams {
        val safeInsets = getSafeInsets()
        return FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // Only POSITION_BOTTOM (1) anchors to the bottom edge. Any other value, including
            // POSITION_TOP, anchors to the top.
            gravity = when (position) {
                POSITION_BOTTOM -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                else -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            // From API 35, only the inset on the anchored edge is applied. For example, bottom
            // placement with top 24 and bottom 48 gives bottomMargin 48 and topMargin 0. Older
            // versions apply all four insets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                when (position) {
                    POSITION_BOTTOM -> {
                        bottomMargin = safeInsets.bottom
                        // resets the top margin as it is possible that a position switch
                        // from top to bottom is done
                        topMargin = 0
                    }
                    else -> {
                        topMargin = safeInsets.top
                        // resets the bottom margin as it is possible that a position switch
                        // from bottom to top is done
                        bottomMargin = 0
                    }
                }
                leftMargin = safeInsets.left
                rightMargin = safeInsets.right
            } else {
                topMargin = safeInsets.top
                leftMargin = safeInsets.left
                rightMargin = safeInsets.right
                bottomMargin = safeInsets.bottom
            }
        }
    }

    private fun getLayoutParamsCustom(x: Int, y: Int): FrameLayout.LayoutParams {
        val safeInsets = getSafeInsets()
        return FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // Top-left gravity makes the margins act as absolute x and y offsets from the corner.
            gravity = Gravity.TOP or Gravity.LEFT
            // x and y are treated as dp and truncated to whole pixels; for example, x 10 at
            // density 2.75 gives 27.5, stored as 27.
            val leftMarginPx = x.toPx().toInt()
            val topMarginPx = y.toPx().toInt()
            // An offset smaller than the inset is raised to it, so with a left inset of 40 px an x
            // of 27 becomes 40.
            leftMargin = if (leftMarginPx < safeInsets.left) safeInsets.left else leftMarginPx
            topMargin = if (topMarginPx < safeInsets.top) safeInsets.top else topMarginPx
            rightMargin = safeInsets.right
            bottomMargin = safeInsets.bottom
        }
    }

    /**
     * Returns all zeros below API 28, when the activity has been collected, or when the decor view
     * has no root insets yet.
     */
    private fun getSafeInsets(): Insets {
        val safeInsets = Insets()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activityRef.get()?.let {
                val window = it.window
                window.decorView.rootWindowInsets?.let { windowInsets ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                        val systemBarsInsetsCompat = windowInsets.getInsets(WindowInsets.Type.systemBars())
                        val navigationBarsInsetsCompat = windowInsets.getInsets(WindowInsets.Type.navigationBars())
                        val statusBarsInsetsCompat = windowInsets.getInsets(WindowInsets.Type.statusBars())
                        // On API 35 and later, each edge takes the larger of the system bars inset
                        // and the status or navigation bar inset for that edge.
                        safeInsets.top = max(systemBarsInsetsCompat.top, statusBarsInsetsCompat.top)
                        safeInsets.left = max(systemBarsInsetsCompat.left, navigationBarsInsetsCompat.left)
                        safeInsets.bottom = max(systemBarsInsetsCompat.bottom, navigationBarsInsetsCompat.bottom)
                        safeInsets.right = max(systemBarsInsetsCompat.right, navigationBarsInsetsCompat.right)
                    }
                    // Cutout safe insets can only raise the bar values; for example, a bar top of
                    // 63 with a cutout top of 80 yields 80.
                    windowInsets.displayCutout?.let { displayCutout ->
                        safeInsets.top = max(safeInsets.top, displayCutout.safeInsetTop)
                        safeInsets.left = max(safeInsets.left, displayCutout.safeInsetLeft)
                        safeInsets.bottom = max(safeInsets.bottom, displayCutout.safeInsetBottom)
                        safeInsets.right = max(safeInsets.right, displayCutout.safeInsetRight)
                    }
                }
            }
        }
        return safeInsets
    }


    private fun Int.toPx(): Float {
        // Uses the system display density rather than the activity's own resources.
        val metrics = Resources.getSystem().displayMetrics
        return this * metrics.density
    }

    private fun runAsyncOnMainThread(block: () -> Unit) {
        mainThreadExecutor.execute(block)
    }

    /**
     * Mutable, with zero defaults, so getSafeInsets can fill the edges one at a time and fall back
     * to zero.
     */
    private data class Insets(
        var top: Int = 0,
        var bottom: Int = 0,
        var left: Int = 0,
        var right: Int = 0
    )

}
