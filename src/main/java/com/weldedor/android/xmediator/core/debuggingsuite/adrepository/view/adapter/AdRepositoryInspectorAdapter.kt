/*
 * Lists one expandable card per ad configuration and diffs each submitted list by ad format type.
 * Expand and collapse state lives in five sets keyed by type, not in the views, so it survives
 * view recycling and list resubmission. A header tap flips membership in one set and rebinds that
 * card. Button taps are forwarded to the nullable callbacks, which the owner assigns.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component.AdRepositorySectionCardView
import com.weldedor.android.xmediator.core.internal.AdFormat2

internal class AdRepositoryInspectorAdapter : ListAdapter<ConfigInfo, AdRepositoryInspectorAdapter.SectionViewHolder>(DIFF_CALLBACK) {
    /**
     * Read when a tap happens, not at bind time, so callbacks assigned after binding still fire; a
     * null callback makes the tap do nothing.
     */
    var onPopClick: ((ConfigInfo) -> Unit)? = null
    var onEditClick: ((ConfigInfo) -> Unit)? = null
    var onShowClick: ((ConfigInfo) -> Unit)? = null
    var onShareClick: ((ConfigInfo) -> Unit)? = null

    /**
     * Holds types whose card is collapsed; the other four hold types whose section is expanded, so
     * a type absent from all of them gets the default card-open, sections-closed state.
     */
    private val collapsedTypes = mutableSetOf<AdFormat2>()
    private val configurationExpandedTypes = mutableSetOf<AdFormat2>()
    private val placementsExpandedTypes = mutableSetOf<AdFormat2>()
    private val cacheExpandedTypes = mutableSetOf<AdFormat2>()
    private val metricsExpandedTypes = mutableSetOf<AdFormat2>()

    class SectionViewHolder(
        internal val view: AdRepositorySectionCardView,
    ) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): SectionViewHolder =
        SectionViewHolder(
            AdRepositorySectionCardView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                )
            },
        )

    override fun onBindViewHolder(
        holder: SectionViewHolder,
        position: Int,
    ) {
        val item = getItem(position)
        // add returns false when the type is already present, so one call toggles membership.
        // bindingAdapterPosition is read at tap time because the holder may have moved since
        // binding; NO_POSITION means it was removed, and then no refresh is made.
        val onInvalidate = { toggleSet: MutableSet<AdFormat2> ->
            val type = item.type
            if (!toggleSet.add(type)) toggleSet.remove(type)
            val adapterPosition = holder.bindingAdapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(adapterPosition)
            }
            Unit
        }

        // Each card starts expanded with its sections collapsed; a header tap flips its section.
        holder.view.bind(
            config = item,
            isCollapsed = item.type in collapsedTypes,
            configurationExpanded = item.type in configurationExpandedTypes,
            placementsExpanded = item.type in placementsExpandedTypes,
            cacheExpanded = item.type in cacheExpandedTypes,
            metricsExpanded = item.type in metricsExpandedTypes,
            onCollapseToggle = { onInvalidate(collapsedTypes) },
            onConfigurationToggle = { onInvalidate(configurationExpandedTypes) },
            onPlacementsToggle = { onInvalidate(placementsExpandedTypes) },
            onCacheToggle = { onInvalidate(cacheExpandedTypes) },
            onMetricsToggle = { onInvalidate(metricsExpandedTypes) },
            onPopClick = { onPopClick?.invoke(item) },
            onEditClick = { onEditClick?.invoke(item) },
            onShowClick = { onShowClick?.invoke(item) },
            onShareClick = { onShareClick?.invoke(item) },
        )
    }

    private companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ConfigInfo>() {
            // Identity is the ad format type, so entries with the same type in old and new lists
            // are treated as the same card, matching how the toggle sets key their state.
            override fun areItemsTheSame(
                oldItem: ConfigInfo,
                newItem: ConfigInfo,
            ): Boolean = oldItem.type == newItem.type

            // Relies on ConfigInfo's equals; when it reports a difference, the card is rebound.
            override fun areContentsTheSame(
                oldItem: ConfigInfo,
                newItem: ConfigInfo,
            ): Boolean = oldItem == newItem
        }
    }
}
