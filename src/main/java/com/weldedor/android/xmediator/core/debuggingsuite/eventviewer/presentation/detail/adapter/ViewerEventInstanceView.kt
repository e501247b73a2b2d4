/*
 * Renders one row of the event viewer's detail list as a horizontal, vertically centred row built
 * from a layout. show fills that row from a ViewerEventInstanceUI with a network image, a combined
 * network name, a formatted eCPM and a coloured status chip. show can be called again on the same
 * view; each call looks the child views up afresh and overwrites their contents.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventInstanceUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx

internal class ViewerEventInstanceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Inflating with this as root attaches the layout's children to this row, so the
        // findViewById calls in show resolve against them.
        inflate(context, R.layout.com_weldedor_layout_viewer_event_instance_view, this)
        setPadding(0, 4.toPx(), 0, 4.toPx())
    }

    fun show(instance: ViewerEventInstanceUI) {
        val networkName = buildString {
            append(instance.mediationName)
            // An empty adNetworkName leaves just the mediation name, e.g. "Alpha"; otherwise the
            // result reads "Alpha - Beta".
            if (instance.adNetworkName.isNotEmpty()) {
                append(" - ")
                append(instance.adNetworkName)
            }
        }
        findViewById<RemoteImageView>(R.id.networkImage).setNetworkImageUrlByName(instance.imageName)
        findViewById<TextView>(R.id.networkName).text = networkName
        // instance.ecpm is passed as the format argument of a string resource rather than shown
        // raw.
        findViewById<TextView>(R.id.ecpm).text = context.getString(R.string.com_weldedor_string_ecpm, instance.ecpm)
        findViewById<TextView>(R.id.statusChip).text = instance.statusText
        // statusColor is used as a color resource id and resolved to a color value through
        // ContextCompat.
        findViewById<TextView>(R.id.statusChip).setTextColor(ContextCompat.getColor(context, instance.statusColor))
    }
}
