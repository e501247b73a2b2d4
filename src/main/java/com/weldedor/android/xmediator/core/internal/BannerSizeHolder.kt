/*
 * Picks the banner format from the screen's physical diagonal in inches, computed as pixel size
 * divided by density dpi.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import kotlin.math.sqrt

/** The banner format of this device's size: tablet banners from a 7-inch screen diagonal, phone banners below. */
internal class BannerSizeHolder(private val context: Context) {
    fun deviceBannerFormat(): AdFormat2 {
        val metrics = context.resources.displayMetrics
        val widthInches = metrics.widthPixels / metrics.densityDpi.toDouble()
        val heightInches = metrics.heightPixels / metrics.densityDpi.toDouble()
        // For example, 1200×1920 px at 240 dpi gives 5 × 8 in and a diagonal of about 9.43, so the
        // result is banTablet.
        return if (sqrt(widthInches * widthInches + heightInches * heightInches) >= 7.0) AdFormat2.banTablet else AdFormat2.banPhone
    }
}
