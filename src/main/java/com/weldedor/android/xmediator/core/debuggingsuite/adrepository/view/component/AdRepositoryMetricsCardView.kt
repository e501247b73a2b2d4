/*
 * Renders one card whose header shows a title and chevron and whose body holds rows built from
 * Entry values. The card never flips its own state: the caller passes the expanded flag and gets
 * onToggle on a header tap. Entries are built lazily and only while expanded. On each expanded
 * bind, existing child rows are reused by position when their inflated layout fits the entry.
 * Otherwise they are replaced in place, and trailing extras are removed, so the body matches the
 * entry list in order and length.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R

/**
 * A single metrics card composed of [Entry] rows. Rendered as a header row (title +
 * chevron) followed by the list of rows while expanded. Tapping the header triggers the toggle callback.
 */
internal class AdRepositoryMetricsCardView(context: Context) : FrameLayout(context) {

    private val titleText: TextView get() = findViewById(R.id.metricsCardTitle)
    private val collapseIcon: ImageView get() = findViewById(R.id.metricsCardCollapseIcon)
    private val rowsContainer: LinearLayout get() = findViewById(R.id.metricsCardRows)
    private val header: LinearLayout get() = findViewById(R.id.metricsCardHeader)

    init {
        inflate(context, R.layout.com_weldedor_layout_ad_repository_metrics_card, this)
    }

    /**
     * entries is a function so the list is never built while the card is collapsed.
     */
    fun bind(title: String, expanded: Boolean, onToggle: () -> Unit, entries: () -> List<Entry>) {
        titleText.text = title
        collapseIcon.setImageResource(
            if (expanded) R.drawable.com_weldedor_drawable_chevron_down
            else R.drawable.com_weldedor_drawable_chevron_right
        )
        // Collapsing only hides the rows and leaves them attached, so the next expanded bind can
        // reuse them.
        rowsContainer.visibility = if (expanded) VISIBLE else GONE
        // setOnClickListener replaces any earlier listener, so a rebind leaves only the latest
        // onToggle wired to the header.
        header.setOnClickListener { onToggle() }

        if (!expanded) return

        val bodyEntries = entries()
        // Example: children [Metric, Subheader, Metric] with new entries [Metric, Metric]. Index 0
        // is rebound. At index 1 the Subheader is removed and a new metric row is inserted, giving
        // three children. The while loop then drops the last one.
        bodyEntries.forEachIndexed { index, entry ->
            val existing = rowsContainer.getChildAt(index)
            // matches searches descendants too. That is why a Metric match also needs
            // metricCardTitle to be absent: a placement card's nested rows contain metricLabel as
            // well.
            if (existing != null && existing.matches(entry)) {
                bindRow(existing, entry)
            } else {
                if (existing != null) rowsContainer.removeViewAt(index)
                // Inflating with the container as parent but not attached applies its layout
                // params, while the row is inserted at the exact index below.
                val newView = LayoutInflater.from(context).inflate(
                    when (entry) {
                        is Entry.Metric -> R.layout.com_weldedor_layout_ad_repository_metric_row
                        is Entry.Subheader -> R.layout.com_weldedor_layout_ad_repository_metric_subheader
                        is Entry.CollapsibleSubheader -> R.layout.com_weldedor_layout_ad_repository_metric_collapsible_subheader
                        is Entry.MetricCard -> R.layout.com_weldedor_layout_ad_repository_metric_placement_card
                    },
                    rowsContainer,
                    false,
                )
                bindRow(newView, entry)
                rowsContainer.addView(newView, index)
            }
        }
        // This trims children left over from a longer previous entry list.
        while (rowsContainer.childCount > bodyEntries.size) {
            rowsContainer.removeViewAt(rowsContainer.childCount - 1)
        }
    }

    // Whether an existing row was inflated from the layout that fits the entry, so it can be reused.
    private fun View.matches(entry: Entry): Boolean = when (entry) {
        is Entry.Metric -> findViewById<View>(R.id.metricLabel) != null && findViewById<View>(R.id.metricCardTitle) == null
        is Entry.Subheader -> findViewById<View>(R.id.metricSubheader) != null
        is Entry.CollapsibleSubheader -> findViewById<View>(R.id.collapsibleSubheaderTitle) != null
        is Entry.MetricCard -> findViewById<View>(R.id.metricCardTitle) != null
    }

    companion object {
        private fun bindRow(view: View, entry: Entry) {
            when (entry) {
                is Entry.Metric -> {
                    view.findViewById<TextView>(R.id.metricLabel).text = entry.label
                    view.findViewById<TextView>(R.id.metricValue).text = entry.value
                }

                is Entry.Subheader -> view.findViewById<TextView>(R.id.metricSubheader).text = entry.title
                is Entry.CollapsibleSubheader -> {
                    view.findViewById<TextView>(R.id.collapsibleSubheaderTitle).text = entry.title
                    view.findViewById<ImageView>(R.id.collapsibleSubheaderChevron).setImageResource(
                        if (entry.expanded) R.drawable.com_weldedor_drawable_chevron_down
                        else R.drawable.com_weldedor_drawable_chevron_right
                    )
                    // Reused subheader rows get a new listener on each bind, so taps call the
                    // current entry's callback.
                    view.setOnClickListener { entry.onToggle() }
                }

                is Entry.MetricCard -> {
                    view.findViewById<TextView>(R.id.metricCardTitle).text = entry.title
                    val subtitleView = view.findViewById<TextView>(R.id.metricCardSubtitle)
                    subtitleView.text = entry.subtitle
                    // The subtitle is hidden when null or empty, so no blank line takes space.
                    subtitleView.visibility = if (entry.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
                    val rowsContainer = view.findViewById<LinearLayout>(R.id.metricCardRows)
                    // Nested metric rows are not reused; they are cleared and inflated again on
                    // every bind.
                    rowsContainer.removeAllViews()
                    entry.metrics.forEach { metric ->
                        val row = LayoutInflater.from(view.context)
                            .inflate(R.layout.com_weldedor_layout_ad_repository_metric_row, rowsContainer, false)
                        row.findViewById<TextView>(R.id.metricLabel).text = metric.label
                        row.findViewById<TextView>(R.id.metricValue).text = metric.value
                        rowsContainer.addView(row)
                    }
                }
            }
        }
    }

    /**
     * Entry is sealed, so the when expressions in matches, bind and bindRow must cover every kind,
     * and adding one forces a layout choice in each.
     */
    sealed interface Entry {
        data class Metric(val label: String, val value: String) : Entry
        data class Subheader(val title: String) : Entry
        data class CollapsibleSubheader(
            val title: String,
            val expanded: Boolean,
            val onToggle: () -> Unit,
        ) : Entry

        data class MetricCard(
            val title: String,
            val subtitle: String?,
            val metrics: List<Metric>,
        ) : Entry
    }
}
