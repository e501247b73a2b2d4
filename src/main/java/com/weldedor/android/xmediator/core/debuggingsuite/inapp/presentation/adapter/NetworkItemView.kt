/*
 * Renders one row of the network-testing list as a horizontal, vertically centred layout that
 * inflates its children into itself. It keeps their lookups in a holder stored as the view's tag.
 * Callers bind a NetworkUI through show and pass list recycling through onViewRecycled, and both
 * reach the children only through that tag.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NetworkUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName

internal class NetworkItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL

        inflate(context, R.layout.com_weldedor_in_app_network_testing_list_item, this)
        // The holder has to be built after inflation, because its findViewById lookups go into
        // non-null properties and would throw if the children were not yet present.
        tag = NetworkViewHolder(this)
    }

    fun onViewRecycled() {
        viewHolder.image.onViewRecycled()
    }

    fun show(network: NetworkUI) {
        viewHolder.name.text = network.name
        // When the network is not selected, the active label is removed from the layout rather
        // than just hidden.
        viewHolder.isActive.visibility = if (network.isSelected) VISIBLE else GONE
        viewHolder.image.setNetworkImageUrlByName(network.name)
    }

    /**
     * If anything else is placed in tag, this cast throws on the next show or onViewRecycled.
     */
    private val viewHolder get() = tag as NetworkViewHolder

    class NetworkViewHolder(val root: NetworkItemView) {
        val image: RemoteImageView = root.findViewById(R.id.image)
        val name: TextView = root.findViewById(R.id.name)
        val isActive: View = root.findViewById(R.id.labelActive)
    }
}
