/*
 * Shows one row per network in a RecyclerView list for the integration report. updateData replaces
 * the whole list and asks for a full rebind. onBindViewHolder then puts each row in one of two
 * states. A network with a missing adapter shows an error icon and the missing-adapter label with
 * both version fields hidden. Any other network shows its adapter version, shows the SDK version
 * only when present, and gets a checked icon. ViewHolder finds the row's views once per inflated
 * layout, so later binds reuse them.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.NetworkInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView

internal class IntegrationReportAdapter : RecyclerView.Adapter<IntegrationReportAdapter.ViewHolder>() {
    /**
     * The adapter owns this list. updateData copies the caller's entries into it, so the list
     * passed in is not kept.
     */
    private val adapters = arrayListOf<NetworkInfoUI>()

    override fun getItemId(position: Int): Long = adapters[position].hashCode().toLong()

    override fun getItemCount(): Int = adapters.size

    fun updateData(updatedAdapters: List<NetworkInfoUI>) {
        XMediatorLogger.info(Category.debuggingSuite) { "IntegrationReportAdapter - updateData: ${updatedAdapters.size}" }
        // Clearing before addAll leaves exactly the new entries. An empty input leaves the list
        // with zero rows.
        adapters.clear()
        adapters.addAll(updatedAdapters)
        // No diff is computed, so every visible row is rebound, even if only one entry changed.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        val networkInfo = adapters[position]
        holder.name.text = networkInfo.name

        // Holders are recycled between rows, so each branch sets every view's visibility.
        // Otherwise a row last bound as missing would keep its version fields hidden when reused
        // for an installed network.
        if (networkInfo.missingAdapter) {
            holder.adapterVersion.visibility = View.GONE
            holder.sdkVersion.visibility = View.GONE
            holder.missingAdapter.visibility = View.VISIBLE
            holder.missingAdapter.setTextColor(
                ContextCompat.getColor(holder.itemView.context, R.color.missing_adapter_text_color),
            )

            holder.statusIcon.setImageDrawable(
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.com_weldedor_drawable_error_24),
            )
            holder.statusIcon.visibility = View.VISIBLE
        } else {
            holder.missingAdapter.visibility = View.GONE
            holder.adapterVersion.visibility = View.VISIBLE
            holder.adapterVersion.text = networkInfo.adapterVersion

            // A null or "" SDK version hides the field. The text is also cleared so a recycled
            // holder shows no stale value.
            if (networkInfo.sdkVersion.isNullOrEmpty()) {
                holder.sdkVersion.visibility = View.GONE
                holder.sdkVersion.text = ""
            } else {
                holder.sdkVersion.visibility = View.VISIBLE
                holder.sdkVersion.text = networkInfo.sdkVersion
            }

            holder.statusIcon.setImageDrawable(
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.com_weldedor_drawable_checked_24),
            )
            holder.statusIcon.visibility = View.VISIBLE
        }
        // The image is set outside the branch, so every row loads its network image whatever its
        // state.
        holder.image.setNetworkImageUrl(networkInfo.imageUrl)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.com_weldedor_integration_report_item, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: RemoteImageView = itemView.findViewById(R.id.image)
        val name: TextView = itemView.findViewById(R.id.tvNetworkName)
        val sdkVersion: TextView = itemView.findViewById(R.id.tvSdkVersion)
        val adapterVersion: TextView = itemView.findViewById(R.id.tvAdapterVersion)
        val missingAdapter: TextView = itemView.findViewById(R.id.tvMissingAdapter)
        val statusIcon: ImageView = itemView.findViewById(R.id.statusIcon)
    }
}
