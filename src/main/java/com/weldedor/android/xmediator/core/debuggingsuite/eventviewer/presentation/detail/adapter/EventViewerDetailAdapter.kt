/*
 * A ListView adapter over a replaceable list of detail items with two view types. Headers and
 * history steps each get their own view class, and recycled views are reused only within their
 * type.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHeaderUI
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHistoryUI
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailUI

/** The detail list: a header row per placement entry, then its numbered history rows. */
internal class EventViewerDetailAdapter : BaseAdapter() {
    private val items = ArrayList<EventDetailUI>()

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): EventDetailUI = items[position]

    /**
     * The id comes from the item's hashCode, so equal items share an id and an id changes whenever
     * the item's data changes.
     */
    override fun getItemId(position: Int): Long = items[position].hashCode().toLong()

    override fun getViewTypeCount(): Int = 2

    /**
     * Must stay below getViewTypeCount(): 0 for headers and 1 for every other subclass.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is EventDetailHeaderUI) 0 else 1

    /**
     * The sealed class makes this when exhaustive. convertView is reused only when it has the
     * matching view class; otherwise a new view is built.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        when (val item = items[position]) {
            is EventDetailHeaderUI -> (convertView as? EventDetailHeaderView ?: EventDetailHeaderView(parent.context)).apply { show(item) }
            is EventDetailHistoryUI -> (convertView as? ViewerEventDetailView ?: ViewerEventDetailView(parent.context)).apply { show(item) }
        }

    /**
     * Replaces the whole list, then tells the ListView to rebind every visible row.
     */
    fun updateData(newItems: List<EventDetailUI>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
