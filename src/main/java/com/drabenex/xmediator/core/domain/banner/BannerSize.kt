/*
 * The fixed cases carry set dimensions, while Adaptive takes its width from maxWidth, or 320 when
 * that is null, and keeps a height of 50; for example, Adaptive(400) is 400 by 50.
 */
package com.drabenex.xmediator.core.domain.banner

/** The banner sizes networks are asked for, in dp. */
sealed class BannerSize(open val width: Int, open val height: Int) {
    object Phone : BannerSize(320, 50)
    object Tablet : BannerSize(728, 90)
    object Mrec : BannerSize(300, 250)

    /** Fills the width available, up to [maxWidth] dp when given. */
    data class Adaptive(val maxWidth: Int?) : BannerSize(maxWidth ?: Phone.width, Phone.height)
}
