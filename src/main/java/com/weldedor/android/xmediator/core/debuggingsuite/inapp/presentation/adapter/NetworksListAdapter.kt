/*
 * Feeds a ListView with NetworkItemView rows from the adapter's own copy of the NetworkUI list,
 * which submitList replaces as a whole. Row taps are reported by position to whatever
 * onItemClickListener holds, and are ignored while it is null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NetworkUI

internal class NetworksListAdapter : BaseAdapter() {

    private val items = mutableListOf<NetworkUI>()
    var onItemClickListener: ((Int) -> Unit)? = null

    // BaseAdapter overrides
    override fun getCount(): Int = items.count()

    override fun getItem(position: Int): NetworkUI = items[position]

    /**
     * Ids come from the hash of the network name, so two entries with the same name share an id.
     */
    override fun getItemId(position: Int): Long = items[position].name.hashCode().toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new row is inflated from a layout whose root must be a NetworkItemView, or this cast
        // throws.
        val view = convertView as NetworkItemView?
            ?: LayoutInflater.from(parent.context).inflate(R.layout.com_weldedor_list_item_in_app_network, parent, false) as NetworkItemView

        view.show(getItem(position))
        // The listener is set again on every bind so that a reused row reports its current
        // position.
        view.setOnClickListener { onNetworkClicked(position) }

        return view
    }

    // Public interface
    internal fun submitList(list: List<NetworkUI>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    // Private
    private fun onNetworkClicked(index: Int) {
        onItemClickListener?.invoke(index)
    }
}
