package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view

import android.content.res.ColorStateList
import android.widget.TextView

import com.drabenex.xmediator.core.R

/**
 * The chip drawable is tinted rather than recolored, so one shape resource serves every style's
 * background color.
 */
internal fun TextView.applyChipStyle(style: AdRepositoryChipStyle) {
    setBackgroundResource(R.drawable.com_weldedor_drawable_ad_repository_chip)
    backgroundTintList = ColorStateList.valueOf(context.getColor(style.backgroundColor))
    setTextColor(context.getColor(style.textColor))
}
