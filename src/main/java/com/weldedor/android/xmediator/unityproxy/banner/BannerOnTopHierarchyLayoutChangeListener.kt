/*
 * All bounds arguments are ignored: any layout of the watched view makes the banner re-check that
 * it is on top.
 */
package com.weldedor.android.xmediator.unityproxy.banner

import android.view.View

/** Keeps the banner drawn over the game's views each time the root view lays out again. */
internal class BannerOnTopHierarchyLayoutChangeListener(private val banner: View) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        banner.ensureIsOnTop()
    }
}
