/*
 * Renders one cached ad entry as a vertical row inflated from a layout, fills its labels from the
 * entry's fields, and shows an optional divider that the caller toggles.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.CachedItemInfo

internal class AdRepositoryCachedItemRowView(
    context: Context,
) : LinearLayout(context) {

    /**
     * Each accessor runs findViewById on every access rather than caching the view, so the lookups
     * work only after init has inflated the layout.
     */
    private val placementNameText: TextView
        get() = findViewById(R.id.placementNameText)
    private val placementIdText: TextView
        get() = findViewById(R.id.placementIdText)
    private val priorityBadge: TextView
        get() = findViewById(R.id.priorityBadge)
    private val networkText: TextView
        get() = findViewById(R.id.networkText)
    private val instanceIdText: TextView
        get() = findViewById(R.id.instanceIdText)
    private val ecpmText: TextView
        get() = findViewById(R.id.ecpmText)
    private val dividerView: View
        get() = findViewById(R.id.dividerView)

    init {
        orientation = VERTICAL
        inflate(context, R.layout.com_weldedor_layout_ad_repository_cached_item_row, this)
    }

    fun bind(item: CachedItemInfo) {
        // Empty when winnerPosition is null; for position 2 it becomes " (winner position #2)",
        // appended to the name.
        val winnerLabel = item.winnerPosition
            ?.let { " (winner position #$it)" }
            .orEmpty()

        placementIdText.text = item.placementId
        placementNameText.text = "${item.placementName ?: item.placementId}$winnerLabel"
        priorityBadge.text = "Priority: ${item.priority}"
        networkText.text = "Network: ${item.adNetwork} (${item.mediation})"
        instanceIdText.text = "Instance id: ${item.instanceId}"
        // The first dollar sign is a literal currency sign, so ecpm 1.5 shows as "Ecpm: $1.50",
        // formatted with the default locale.
        ecpmText.text = "Ecpm: $${"%.2f".format(item.ecpm)}"
    }

    fun setDividerVisible(visible: Boolean) {
        dividerView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
