/*
 * Shows one ad placement as a row in a debugging list. The constructor inflates a layout into this
 * FrameLayout, and `bind` copies a `PlacementInfo` into its text views and sets which ones are
 * visible. Priority and status become coloured chips: each enum value maps to a `ChipContent`
 * label and style, which `applyChipStyle` then applies. Views are looked up by id on each access,
 * so they resolve only after `init` has inflated the layout.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.PlacementInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.AdRepositoryChipStyle
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.applyChipStyle
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.formatUptime
import com.weldedor.android.xmediator.core.internal.PlacementPriority
import com.weldedor.android.xmediator.core.internal.PlacementState

internal class AdRepositoryPlacementRowView(context: Context) : FrameLayout(context) {

    /**
     * Each getter runs `findViewById` on every access rather than caching the view, so one `bind`
     * call repeats these lookups several times.
     */
    private val idText: TextView get() = findViewById(R.id.placementStateIdText)
    private val nameText: TextView get() = findViewById(R.id.placementStateNameText)
    private val modeText: TextView get() = findViewById(R.id.placementModeText)
    private val singleLoadText: TextView get() = findViewById(R.id.placementSingleLoadText)
    private val fillOnCloseText: TextView get() = findViewById(R.id.placementFillOnCloseText)
    private val priorityText: TextView get() = findViewById(R.id.placementPriorityText)
    private val statusText: TextView get() = findViewById(R.id.placementStatusText)
    private val elapsedText: TextView get() = findViewById(R.id.placementElapsedText)

    init {
        // Passing `this` as the root attaches the inflated children to this FrameLayout, which is
        // what lets the id lookups above find them.
        View.inflate(context, R.layout.com_weldedor_layout_ad_repository_placement_row, this)
    }

    fun bind(placement: PlacementInfo) {
        idText.text = placement.id
        nameText.text = placement.name
        // The text is still assigned, but the view hides when the name is null, empty or only
        // whitespace.
        nameText.isVisible = !placement.name.isNullOrBlank()
        modeText.text = if (placement.isEager) "eager" else "lazy"
        singleLoadText.isVisible = placement.single
        fillOnCloseText.isVisible = placement.fillOnClose
        val state = placement.state
        // When the state is null, the priority, status and elapsed views hide and the `let` block
        // below is skipped.
        priorityText.isVisible = state != null
        statusText.isVisible = state != null
        // Lazy placements have no elapsed time to show
        elapsedText.isVisible = state != null && state.status != PlacementState.LAZY
        state?.let {
            // `when` used as an expression over the enum must be exhaustive, so a new priority
            // value fails to compile until it gets a label and style here.
            val priority = when (it.priority) {
                PlacementPriority.NONE -> ChipContent("none", AdRepositoryChipStyle.NEUTRAL)
                PlacementPriority.FAILED -> ChipContent("failed", AdRepositoryChipStyle.RED)
                PlacementPriority.NO_FILL -> ChipContent("no fill", AdRepositoryChipStyle.YELLOW)
                PlacementPriority.NORMAL -> ChipContent("normal", AdRepositoryChipStyle.GREEN)
                PlacementPriority.HIGH -> ChipContent("high", AdRepositoryChipStyle.BLUE)
            }
            priorityText.text = priority.text
            priorityText.applyChipStyle(priority.style)
            val status = when (it.status) {
                PlacementState.LAZY -> ChipContent("Lazy", AdRepositoryChipStyle.NEUTRAL)
                PlacementState.RUNNING -> ChipContent("Loading", AdRepositoryChipStyle.BLUE)
                PlacementState.IDLE -> ChipContent("Idle", AdRepositoryChipStyle.GREEN)
                PlacementState.WAITING -> ChipContent("Waiting", AdRepositoryChipStyle.YELLOW)
            }
            statusText.text = status.text
            statusText.applyChipStyle(status.style)

            // This runs even for LAZY placements, though the view stays hidden for them.
            elapsedText.text = formatUptime(it.elapsedMillis)
        }
    }

    /**
     * Pairs a chip label with its style so both mappings above are applied the same way.
     */
    data class ChipContent(
        val text: String,
        val style: AdRepositoryChipStyle,
    )
}
