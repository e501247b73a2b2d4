/*
 * Registers a banner logging category and adds a View extension that brings the view to the front
 * of its parent when it is not already the last child.
 */
package com.weldedor.android.xmediator.unityproxy.banner

import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

private val loggerCategory = Category("BANNER-UNITY")

val Category.Companion.BannerUnity: Category
    get() = loggerCategory

fun View.ensureIsOnTop() {
    (parent as? ViewGroup)?.takeIf { it.indexOfChild(this) != it.childCount - 1 }?.let {
        XMediatorLogger.debug(Category.BannerUnity) {
            "Banner may be overlapped, moving to top..."
        }
        bringToFront()
    }
}
