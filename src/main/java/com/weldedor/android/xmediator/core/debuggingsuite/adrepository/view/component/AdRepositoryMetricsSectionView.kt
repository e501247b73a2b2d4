/*
 * Renders a format's metrics snapshot as a stack of titled cards. Each card view is reused across
 * binds by its title, and the view remembers which cards the user collapsed. bind saves a closure
 * that repeats itself with the same arguments. A header tap can therefore toggle the collapsed set
 * and redraw every card from the last snapshot. Each metric becomes a label and text row through
 * MetricsBuilder.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import android.content.Context
import android.widget.LinearLayout
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component.AdRepositoryMetricsCardView.Entry
import com.weldedor.android.xmediator.core.internal.AdFormat2
import com.weldedor.android.xmediator.core.internal.AdRepoFormatMetricsSnapshot
import com.weldedor.android.xmediator.core.internal.MetricsBuilder
import com.weldedor.android.xmediator.core.internal.PlacementMetrics

/**
 * The metrics section of a format's card: one collapsible card per group of the format's metrics
 * snapshot; the waterfall card lists each placement's metrics, by id, under its name when known.
 */
internal class AdRepositoryMetricsSectionView(context: Context) : LinearLayout(context) {
    /**
     * Keyed by title. A card is added as a child only the first time its title is bound, so
     * rebinding keeps the same views in the same order.
     */
    private val cards = mutableMapOf<String, AdRepositoryMetricsCardView>()
    /**
     * Titles in this set draw collapsed, and absent ones draw expanded.
     */
    private val collapsedCards = mutableSetOf<String>()
    /**
     * Holds the latest bind. A toggle redraws with the arguments last passed in, not with fresh
     * data.
     */
    private var rebind: () -> Unit = {}

    init {
        orientation = VERTICAL
    }

    fun bind(type: AdFormat2, metrics: AdRepoFormatMetricsSnapshot, placements: Map<String, String>) {
        rebind = { bind(type, metrics, placements) }
        card("Waterfall") {
            metric("Attempts", metrics.waterfall.attempts)
            metric("Fills", metrics.waterfall.fills)
            metric("No fills", metrics.waterfall.noFills)
            metric("Failures", metrics.waterfall.failures)
            // Each placement gets a nested card titled with its name when the id is a key of
            // placements, otherwise with the raw id. The id itself is passed only when known.
            // Example: with placements {p1=Home}, p1 gets the title "Home" and id p1, while an
            // unlisted p2 gets the title "p2" and a null id.
            metrics.waterfall.placements
                .sortedWith(AdRepositoryMetricsSectionViewSortedByComparator<PlacementMetrics>())
                .forEach { placement ->
                    val rows = mutableListOf<Entry>().apply {
                        metric("Attempts", placement.attempts)
                        metric("Fills", placement.fills)
                        metric("No fills", placement.noFills)
                        metric("Failures", placement.failures)
                        metric("Average eCPM added", placement.ecpmAddedAverage)
                    }
                    add(Entry.MetricCard(placements[placement.id] ?: placement.id, placement.id.takeIf { it in placements }, rows.filterIsInstance<Entry.Metric>()))
                }
        }
        card("Cache flow") {
            metric("Ads added", metrics.flow.adsAdded)
            metric("Ads used", metrics.flow.adsUsed)
            metric("Ads expired", metrics.flow.adsExpired)
            metric("Ads dropped", metrics.flow.adsDropped)
            metric("Average eCPM added", metrics.flow.ecpmAddedAverage)
        }
        card("Starvation") {
            metric("Initial attempts", metrics.starvation.initialAttempts)
            metric("Initial no fills", metrics.starvation.initialNoFills)
            metric("Initial failures", metrics.starvation.initialFailures)
            metric("Empty cache episodes", metrics.starvation.emptyEpisodes)
        }
        card("Retry") {
            metric("Activations", metrics.retry.activations)
            metric("Max delay (ms)", metrics.retry.delayMaxMillis)
            metric("Resets", metrics.retry.resets)
        }
        card("Demand") {
            metric("Load requests", metrics.loadDemand.requests)
            metric("Show attempts", metrics.showDemand.consumeAttempts)
            metric("Shows on an empty cache", metrics.showDemand.emptyAttempts)
        }
    }

    /** Binds (adding it the first time) the card of [title]; a header tap collapses or expands it. */
    private fun card(title: String, entries: MutableList<Entry>.() -> Unit) {
        val card = cards.getOrPut(title) { AdRepositoryMetricsCardView(context).also { addView(it) } }
        val onToggle = {
            if (!collapsedCards.add(title)) collapsedCards.remove(title)
            rebind()
        }
        // The entries are passed as a builder that fills a fresh list each time it runs.
        card.bind(title, title !in collapsedCards, onToggle) { mutableListOf<Entry>().apply(entries) }
    }

    /** A metric row; a missing value shows as a dash, a decimal one with two digits. */
    private fun MutableList<Entry>.metric(label: String, value: Any?) =
        MetricsBuilder.addMetric(label, if (value is Double) "%.2f".format(value) else value?.toString() ?: "-", this)
}
