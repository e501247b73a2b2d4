/*
 * Draws one row of the event viewer. The init block inflates the row layout into this LinearLayout
 * and stores a holder of its child views as the tag, and showEvent fills those views from a
 * ViewerEventUI. showEvent also subscribes to the supplied ticks, and each tick rewrites only the
 * date text through formatRelativeTime, so the shown age keeps advancing. The tick Job is
 * cancelled when the view leaves the window.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import com.weldedor.android.xmediator.core.internal.SystemClock2
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Job

internal class ViewerEventView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val theme: SystemClock2
    /**
     * Works only after init has set the tag; anything that replaces the tag breaks every later
     * binding.
     */
    private val viewHolder get() = getTag() as ViewerEventViewHolder
    private var tickJob: Job? = null
    /**
     * Used only for events older than a day; Locale.US keeps the output independent of the device
     * locale.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)

    init {
        theme = SystemClock2()
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL

        // Inflating with this as the root attaches the layout's children here, which the holder
        // created below then finds by id.
        inflate(context, R.layout.com_weldedor_layout_list_item_viewer_event, this)
        setBackgroundResource(R.drawable.com_weldedor_drawable_background_event_rounded_white)
        setTag(ViewerEventViewHolder(this))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        tickJob?.cancel()
    }

    fun onViewRecycled() {
        tickJob?.cancel()
    }

    fun showEvent(item: ViewerEventUI, subscribeToTicks: ((onTick: () -> Unit) -> Job)) {
        viewHolder.placementId.text = item.placementId
        viewHolder.placementId.maxLines = item.placementIdMaxLines

        // A null name hides the whole container, and any non-null name shows it again; this
        // matters because rows are reused for other events.
        if (item.placementName == null) {
            viewHolder.placementNameContainer.visibility = GONE
        } else {
            viewHolder.placementNameContainer.visibility = VISIBLE
            viewHolder.placementName.text = item.placementName
        }

        viewHolder.date.text = formatRelativeTime(item.timestamp, context)
        viewHolder.image.setImageDrawable(ContextCompat.getDrawable(context, item.iconResId))
        viewHolder.statusChip.text = context.getString(item.chipText)
        // Each tick recomputes only the date text, from this item's timestamp.
        tickJob = subscribeToTicks { refreshTime(this, item) }
        viewHolder.mediationName.text = item.mediationName
        viewHolder.mediationName.visibility = item.mediationNameVisibility
        viewHolder.adNetworkName.text = item.adNetworkName
        viewHolder.adNetworkName.visibility = item.adNetworkNameVisibility

        TextViewCompat.setTextAppearance(viewHolder.statusChip, item.chipTextStyle)
        viewHolder.statusChip.background = ContextCompat.getDrawable(context, item.chipBackground)
    }

    /**
     * The branches are tried in order, so the effective bands are: up to 10 000 ms gives a fixed
     * few-seconds string, under a minute gives whole seconds, under an hour gives minutes, under a
     * day gives hours, and anything older gives the full date. A future timestamp gives a negative
     * difference and falls in the first band. Example: 150 000 ms ago skips the first two bands
     * and gives minutes = 150000/1000/60 = 2.
     */
    private fun formatRelativeTime(timestamp: Long, context: Context): String {
        val timeDifference = System.currentTimeMillis() - timestamp
        return when (timeDifference) {
            in Long.MIN_VALUE..10000L ->
                context.getString(R.string.com_weldedor_string_time_few_seconds_ago)
            in 10L until 60000L -> {
                val seconds = (timeDifference / 1000).toInt()
                context.resources.getQuantityString(
                    R.plurals.com_weldedor_string_time_plural_seconds_ago,
                    seconds,
                    seconds
                )
            }
            in 60L until 3600000L -> {
                val minutes = (timeDifference / 1000 / 60).toInt()
                context.resources.getQuantityString(
                    R.plurals.com_weldedor_string_time_plural_minutes_ago,
                    minutes,
                    minutes
                )
            }
            in 3600L until 86400000L -> {
                val hours = (timeDifference / 1000 / 60 / 60).toInt()
                context.resources.getQuantityString(
                    R.plurals.com_weldedor_string_time_plural_hours_ago,
                    hours,
                    hours
                )
            }
            else -> dateFormat.format(timestamp)
        }
    }

    private fun refreshTime(
        viewerEventView: ViewerEventView,
        item: ViewerEventUI
    ) {
        with(viewerEventView) {
            viewHolder.date.text = formatRelativeTime(item.timestamp, context)
        }
    }

    class ViewerEventViewHolder(val root: ViewerEventView) {
        val placementId = root.findViewById<TextView>(R.id.placementId)
        val date = root.findViewById<TextView>(R.id.date)
        val image = root.findViewById<ImageView>(R.id.image)
        val statusChip = root.findViewById<TextView>(R.id.statusChip)
        val mediationName = root.findViewById<TextView>(R.id.mediationName)
        val adNetworkName = root.findViewById<TextView>(R.id.adNetwork)
        val placementName = root.findViewById<TextView>(R.id.placementName)
        val placementNameContainer = root.findViewById<LinearLayout>(R.id.placementNameContainer)
    }
}
