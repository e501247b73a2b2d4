/*
 * One history row of the event detail list, showing one EventDetailHistoryUI. Construction
 * inflates the row layout and keeps a holder of its children in tag. show sets the number, name,
 * dividers, background and padding, and rebuilds a nested ViewerEventInstanceView for each
 * instance. The viewHolder getter casts tag, so tag must not be replaced.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHistoryUI
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx

internal class ViewerEventDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val viewHolder: ViewerEventViewDetailHolder
        get() = tag as ViewerEventViewDetailHolder

    /**
     * Both paddings are computed once per view and reused on every show.
     */
    private val horizontalPadding = toPx(24)
    private val verticalPadding = toPx(16)

    init {
        orientation = VERTICAL
        inflate(context, R.layout.com_weldedor_layout_list_item_viewer_event_detail, this)

        tag = ViewerEventViewDetailHolder(this)
    }

    fun show(event: EventDetailHistoryUI) {
        viewHolder.container.background = ContextCompat.getDrawable(context, event.backgroundResId)
        viewHolder.eventNumber.text = event.eventNumber.toString()
        viewHolder.bottomDivider.visibility = event.bottomDividerVisibility
        viewHolder.eventName.text = event.eventName
        viewHolder.topDivider.visibility = event.topDividerVisibility
        // ViewerEventMapper turns the dashed line off only for the row numbered 1, the
        // bottom-rounded last row. That row alone gets bottom padding, so its content clears the
        // rounded edge. Other rows keep zero vertical padding so the dashed line runs into the
        // next row.
        if (event.showDashedLine) {
            viewHolder.dashedLine.visibility = View.VISIBLE
            viewHolder.container.setPadding(
                horizontalPadding,
                0,
                horizontalPadding,
                0
            )
        } else {
            viewHolder.dashedLine.visibility = View.GONE
            viewHolder.container.setPadding(
                horizontalPadding,
                0,
                horizontalPadding,
                verticalPadding
            )
        }

        val instances = event.instancesDetail

        // Clearing first stops a reused row from keeping instance views from a previous event.
        viewHolder.instancesContainer.removeAllViews()

        // The container is hidden when the list is empty, so no blank space remains.
        if (instances.isEmpty()) {
            viewHolder.instancesContainer.visibility = View.GONE
        } else {
            viewHolder.instancesContainer.visibility = View.VISIBLE
            // A new ViewerEventInstanceView is created for each instance on every show call;
            // instance views are not recycled.
            instances.forEach { instance ->
                val view = ViewerEventInstanceView(context)
                view.show(instance)
                viewHolder.instancesContainer.addView(view)
            }
        }
    }

    /**
     * Resolves every child once so show does not repeat the findViewById lookups.
     */
    class ViewerEventViewDetailHolder(val root: ViewerEventDetailView) {
        val container: View = root.findViewById(R.id.container)
        val topDivider: View = root.findViewById(R.id.topDivider)
        val eventNumber: TextView = root.findViewById(R.id.eventNumber)
        val eventName: TextView = root.findViewById(R.id.eventName)
        val dashedLine: View = root.findViewById(R.id.dashedLine)
        val bottomDivider: View = root.findViewById(R.id.bottomDivider)
        val instancesContainer: LinearLayout = root.findViewById(R.id.instancesContainer)
    }
}
