/*
 * Gives a TextView the inspector's chip look: applyChipStyle sets the shared chip drawable as the
 * background, then tints it and colors the text from the resource pair carried by an
 * AdRepositoryChipStyle constant.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view

import android.content.res.ColorStateList
import android.widget.TextView

import com.drabenex.xmediator.core.R

internal fun TextView.applyChipStyle(style: AdRepositoryChipStyle) {
    setBackgroundResource(R.drawable.com_weldedor_drawable_ad_repository_chip)
    // ColorStateList.valueOf gives one color for every view state, so the chip keeps the same tint
    // whether pressed or not.
    backgroundTintList = ColorStateList.valueOf(context.getColor(style.backgroundColor))
    setTextColor(context.getColor(style.textColor))
}

/** The colours of a status chip of the inspector: background and text. */
internal enum class AdRepositoryChipStyle(val backgroundColor: Int, val textColor: Int) {
    /**
     * Both values are color resource ids, not colors; they are resolved through context.getColor
     * only when applied.
     */
    NEUTRAL(R.color.com_weldedor_color_ad_repository_chip_neutral_background, R.color.com_weldedor_color_ad_repository_chip_neutral_text),
    RED(R.color.com_weldedor_color_ad_repository_chip_red_background, R.color.com_weldedor_color_ad_repository_chip_red_text),
    YELLOW(R.color.com_weldedor_color_ad_repository_chip_yellow_background, R.color.com_weldedor_color_ad_repository_chip_yellow_text),
    GREEN(R.color.com_weldedor_color_ad_repository_chip_green_background, R.color.com_weldedor_color_ad_repository_chip_green_text),
    BLUE(R.color.com_weldedor_color_ad_repository_chip_blue_background, R.color.com_weldedor_color_ad_repository_chip_blue_text),
}
