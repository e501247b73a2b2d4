/*
 * Backs the event list with a BaseAdapter. updateData replaces the whole list and asks the list to
 * redraw. getView binds each position to a ViewerEventView, passes on the tick subscription so
 * rows can refresh their relative times, and wires each row's click to the supplied listener.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import kotlinx.coroutines.Job

internal class EventViewerAdapter(
    private val subscribeToTicks: ((onTick: () -> Unit) -> Job),
    private val onEventClickListener: (ViewerEventUI) -> Unit,
) : BaseAdapter() {

    private val events = ArrayList<ViewerEventUI>()

    override fun getCount(): Int = events.size

    override fun getItem(position: Int): ViewerEventUI = events[position]

    override fun getItemId(position: Int): Long = events[position].hashCode().toLong()

    /**
     * Reuses the recycled view only when it is a ViewerEventView and inflates a new one otherwise.
     * The click handler looks the item up by position when it is clicked, so it reads whatever
     * list is current at that moment.
     */
    override fun getView(position: Int, viewToRecycle: View?, parent: ViewGroup): View {
        return (viewToRecycle as? ViewerEventView ?: createViewer(parent)).apply {
            showEvent(getItem(position), subscribeToTicks)
            setOnClickListener { onEventClickListener(getItem(position)) }
        }
    }

    private fun createViewer(parent: ViewGroup) = LayoutInflater.from(parent.context)
        .inflate(R.layout.com_weldedor_list_item_ad_event, parent, false) as ViewerEventView

    fun updateData(newEvents: List<ViewerEventUI>) {
        events.clear()
        events.addAll(newEvents)
        notifyDataSetChanged()
    }
}
