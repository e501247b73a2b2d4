package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component.AdRepositorySectionCardView
import com.weldedor.android.xmediator.core.internal.AdFormat2

/**
 * List of config sections, one card per ad format. Click callbacks are read when the click
 * happens, so assigning them after binding still takes effect.
 */
internal class AdRepositoryInspectorAdapter : ListAdapter<ConfigInfo, AdRepositoryInspectorAdapter.SectionViewHolder>(DIFF_CALLBACK) {
    var onPopClick: ((ConfigInfo) -> Unit)? = null
    var onEditClick: ((ConfigInfo) -> Unit)? = null
    var onShowClick: ((ConfigInfo) -> Unit)? = null
    var onShareClick: ((ConfigInfo) -> Unit)? = null

    /**
     * UI toggle state is keyed by ad format, not by row position, so it survives list updates and
     * view recycling. Each format appears at most once per set.
     */
    private val expandedTypes = mutableSetOf<AdFormat2>()
    private val pinnedTypes = mutableSetOf<AdFormat2>()
    private val collapsedTypes = mutableSetOf<AdFormat2>()
    private val disabledTypes = mutableSetOf<AdFormat2>()
    private val loadingTypes = mutableSetOf<AdFormat2>()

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
        // Flips membership of this item's type in the given set, then redraws the row at its
        // current position. Position is read at click time, not bind time, so a row moved by a
        // later list update still refreshes itself; NO_POSITION (row being removed) skips the
        // redraw.
        val onInvalidate = { toggleSet: MutableSet<AdFormat2> ->
            val type = item.type
            if (!toggleSet.add(type)) toggleSet.remove(type)
            val adapterPosition = holder.bindingAdapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(adapterPosition)
            }
            Unit
        }

        // isEnabled is inverted: a format is enabled until its type is added to disabledTypes.
        holder.view.bind(
            info = item,
            isExpanded = item.type in expandedTypes,
            isPinned = item.type in pinnedTypes,
            isCollapsed = item.type in collapsedTypes,
            isEnabled = item.type !in disabledTypes,
            isLoading = item.type in loadingTypes,
            onToggleExpanded = { onInvalidate(expandedTypes) },
            onTogglePinned = { onInvalidate(pinnedTypes) },
            onToggleCollapsed = { onInvalidate(collapsedTypes) },
            onToggleDisabled = { onInvalidate(disabledTypes) },
            onToggleLoading = { onInvalidate(loadingTypes) },
            onPop = { onPopClick?.invoke(item) },
            onEdit = { onEditClick?.invoke(item) },
            onShow = { onShowClick?.invoke(item) },
            onShare = { onShareClick?.invoke(item) },
        )
    }

    private companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ConfigInfo>() {
            // Rows are identified by ad format alone; two configs with the same type are treated
            // as one row whose contents changed.
            override fun areItemsTheSame(
                oldItem: ConfigInfo,
                newItem: ConfigInfo,
            ): Boolean = oldItem.type == newItem.type

            override fun areContentsTheSame(
                oldItem: ConfigInfo,
                newItem: ConfigInfo,
            ): Boolean = oldItem == newItem
        }
    }
}
