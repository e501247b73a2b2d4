/*
 * Header row of the event detail list, showing one EventDetailHeaderUI. Construction inflates the
 * header layout into this LinearLayout, applies a top-rounded background and stores a holder of
 * child views in tag. show then copies the model's text, visibility, icon and chip style into
 * those children. The viewHolder getter casts tag on every access, so tag must keep holding the
 * holder after init.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHeaderUI
import java.text.SimpleDateFormat
import java.util.Locale

internal class EventDetailHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The pattern puts the day before the month and uses a 24-hour clock, formatted in the default
     * time zone. One instance per view is used only from show.
     */
    val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)

    /**
     * Replacing tag with any other object makes this cast throw.
     */
    private val viewHolder: EventDetailHeaderViewHolder
        get() = tag as EventDetailHeaderViewHolder

    init {
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        inflate(context, R.layout.com_weldedor_layout_list_item_detail_header_view, this)
        setBackgroundResource(R.drawable.com_weldedor_drawable_background_event_rounded_white_top)

        // The holder is created after inflate because its findViewById lookups need the inflated
        // children.
        tag = EventDetailHeaderViewHolder(this)
    }

    fun show(header: EventDetailHeaderUI) {
        // Both branches set visibility, so a view that showed a name before does not keep it for a
        // header with a null name.
        if (header.placementName == null) {
            viewHolder.placementNameContainer.visibility = View.GONE
        } else {
            viewHolder.placementNameContainer.visibility = View.VISIBLE
            viewHolder.placementName.text = header.placementName
        }
        viewHolder.placementId.text = header.placementId
        viewHolder.date.text = dateFormat.format(header.timestamp)
        viewHolder.image.setImageDrawable(ContextCompat.getDrawable(context, header.iconResId))
        viewHolder.mediationName.text = header.mediationName
        viewHolder.mediationName.visibility = header.mediationNameVisibility
        viewHolder.adNetworkName.text = header.adNetworkName
        viewHolder.adNetworkName.visibility = header.adNetworkNameVisibility
        // The text appearance is applied before setting the text. Its style and the background
        // both come from getChipStyles, so they always belong to the same colour group.
        TextViewCompat.setTextAppearance(viewHolder.statusChip, header.chipTextStyle)
        viewHolder.statusChip.text = context.getString(header.chipText)
        viewHolder.statusChip.background = ContextCompat.getDrawable(context, header.chipBackground)
    }

    /**
     * Looks up every child once at construction. show then reuses these references on every call.
     */
    class EventDetailHeaderViewHolder(val root: EventDetailHeaderView) {
        val placementId: TextView = root.findViewById(R.id.placementId)
        val date: TextView = root.findViewById(R.id.date)
        val image: ImageView = root.findViewById(R.id.image)
        val statusChip: TextView = root.findViewById(R.id.statusChip)
        val mediationName: TextView = root.findViewById(R.id.mediationName)
        val adNetworkName: TextView = root.findViewById(R.id.adNetwork)
        val placementName: TextView = root.findViewById(R.id.placementName)
        val placementNameContainer: LinearLayout = root.findViewById(R.id.placementNameContainer)
    }
}
