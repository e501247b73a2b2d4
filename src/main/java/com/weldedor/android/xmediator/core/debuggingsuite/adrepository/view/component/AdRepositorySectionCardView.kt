/*
 * Shows one ad-repository config as a collapsible card. Inside it are collapsible sections for
 * configuration, placements, cached items and metrics, plus four styled action buttons. The
 * constructor inflates the layout and styles the buttons. bind then fills every part from a
 * ConfigInfo and a set of expansion flags. The card keeps no expansion state of its own: header
 * clicks only run the caller's callbacks, so nothing changes until the caller calls bind again
 * with new flags. Placement and cached-item rows are rebuilt on each expanded bind, while the
 * metrics section view is created once and reused.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.AdRepositoryChipStyle
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.applyChipStyle
import com.weldedor.android.xmediator.core.internal.AdFormats
import com.weldedor.android.xmediator.core.internal.AdFormat2

internal class AdRepositorySectionCardView(context: Context) : LinearLayout(context) {

    /**
     * Each view property is a getter, so every read runs findViewById on the inflated hierarchy.
     * These reads only resolve after init has inflated the layout into this view.
     */
    private val titleText: TextView
        get() = findViewById(R.id.titleText)
    private val subtitleText: TextView
        get() = findViewById(R.id.subtitleText)
    private val countBadge: TextView
        get() = findViewById(R.id.countBadge)
    private val collapseIcon: ImageView
        get() = findViewById(R.id.collapseIcon)
    private val headerRow: LinearLayout
        get() = findViewById(R.id.headerRow)
    private val contentContainer: LinearLayout
        get() = findViewById(R.id.contentContainer)
    private val configurationCard: View
        get() = findViewById(R.id.configurationCard)
    private val configurationHeaderRow: LinearLayout
        get() = findViewById(R.id.configurationHeaderRow)
    private val configurationCollapseIcon: ImageView
        get() = findViewById(R.id.configurationCollapseIcon)
    private val configurationView: AdRepositoryConfigurationView
        get() = findViewById(R.id.configurationView)
    private val placementsHeaderRow: LinearLayout
        get() = findViewById(R.id.placementsHeaderRow)
    private val placementsCollapseIcon: ImageView
        get() = findViewById(R.id.placementsCollapseIcon)
    private val placementsCountBadge: TextView
        get() = findViewById(R.id.placementsCountBadge)
    private val placementsContainer: LinearLayout
        get() = findViewById(R.id.placementsContainer)
    private val cacheHeaderRow: LinearLayout
        get() = findViewById(R.id.cacheHeaderRow)
    private val cacheCollapseIcon: ImageView
        get() = findViewById(R.id.cacheCollapseIcon)
    private val cacheCountBadge: TextView
        get() = findViewById(R.id.cacheCountBadge)
    private val cacheContentContainer: LinearLayout
        get() = findViewById(R.id.cacheContentContainer)
    private val emptyStateText: TextView
        get() = findViewById(R.id.emptyStateText)
    private val itemsContainer: LinearLayout
        get() = findViewById(R.id.itemsContainer)
    private val metricsDivider: View
        get() = findViewById(R.id.metricsDivider)
    private val metricsHeaderRow: LinearLayout
        get() = findViewById(R.id.metricsHeaderRow)
    private val metricsCollapseIcon: ImageView
        get() = findViewById(R.id.metricsCollapseIcon)
    private val metricsContainer: FrameLayout
        get() = findViewById(R.id.metricsContainer)
    /**
     * Created on the first bind that has metrics and has the metrics section expanded. It is then
     * kept, so later binds rebind the same instance instead of adding another child to
     * metricsContainer.
     */
    private var metricsSectionView: AdRepositoryMetricsSectionView? = null
    private val popButton: Button
        get() = findViewById(R.id.popButton)
    private val editButton: Button
        get() = findViewById(R.id.editButton)
    private val showButton: Button
        get() = findViewById(R.id.showButton)
    private val shareButton: Button
        get() = findViewById(R.id.shareButton)

    init {
        orientation = VERTICAL
        // The layout must be inflated before the styleChipButton calls below, because the button
        // getters look their views up by id in it.
        inflate(context, R.layout.com_weldedor_layout_ad_repository_section_card, this)
        styleChipButton(
            button = showButton,
            backgroundRes = R.color.com_weldedor_color_ad_repository_chip_green_background,
            textRes = R.color.com_weldedor_color_ad_repository_chip_green_text,
        )
        styleChipButton(
            button = editButton,
            backgroundRes = R.color.com_weldedor_color_ad_repository_chip_blue_background,
            textRes = R.color.com_weldedor_color_ad_repository_chip_blue_text,
        )
        styleChipButton(
            button = popButton,
            backgroundRes = R.color.com_weldedor_color_ad_repository_chip_red_background,
            textRes = R.color.com_weldedor_color_ad_repository_chip_red_text,
        )
        styleChipButton(
            button = shareButton,
            backgroundRes = R.color.com_weldedor_color_ad_repository_chip_neutral_background,
            textRes = R.color.com_weldedor_color_ad_repository_chip_neutral_text,
        )
    }

    /**
     * isCollapsed is true when the card is closed, but the other four flags are true when their
     * section is open. Each click listener is replaced on every call, so only the callbacks from
     * the latest bind stay wired.
     */
    fun bind(
        config: ConfigInfo,
        isCollapsed: Boolean,
        configurationExpanded: Boolean,
        placementsExpanded: Boolean,
        cacheExpanded: Boolean,
        metricsExpanded: Boolean,
        onCollapseToggle: () -> Unit,
        onConfigurationToggle: () -> Unit,
        onPlacementsToggle: () -> Unit,
        onCacheToggle: () -> Unit,
        onMetricsToggle: () -> Unit,
        onPopClick: () -> Unit,
        onEditClick: () -> Unit,
        onShowClick: () -> Unit,
        onShareClick: () -> Unit,
    ) {
        titleText.text = AdFormats.describe(config.type)
        // For example, minCache 2, maxCache 5 and one placement give "min 2 · max 5 · 1
        // placement".
        subtitleText.text = "min ${config.minCache} · max ${config.maxCache} · ${config.placements.size} ${if (config.placements.size == 1) "placement" else "placements"}"

        // Below the minimum is red, at or above the maximum is green, anything in between is yellow
        countBadge.applyChipStyle(
            when {
                // With min 2 and max 5, a count of 1 is red, 3 is yellow, and 5 or 6 is green.
                config.cacheCount < config.minCache -> AdRepositoryChipStyle.RED
                config.cacheCount >= config.maxCache -> AdRepositoryChipStyle.GREEN
                else -> AdRepositoryChipStyle.YELLOW
            }
        )
        countBadge.text = config.cacheCount.toString()

        // The same thresholds are applied again, so the cache section's own badge always matches
        // the header badge.
        cacheCountBadge.applyChipStyle(
            when {
                config.cacheCount < config.minCache -> AdRepositoryChipStyle.RED
                config.cacheCount >= config.maxCache -> AdRepositoryChipStyle.GREEN
                else -> AdRepositoryChipStyle.YELLOW
            }
        )
        cacheCountBadge.text = config.cacheCount.toString()

        placementsCountBadge.text = config.placements.size.toString()

        // The card uses isCollapsed directly. The subsections below pass their negated expanded
        // flag, because updateCollapseState takes a collapsed flag.
        updateCollapseState(isCollapsed, contentContainer, collapseIcon)
        headerRow.setOnClickListener { runCollapseToggle(onCollapseToggle, it) }

        updateCollapseState(!configurationExpanded, configurationCard, configurationCollapseIcon)
        configurationHeaderRow.setOnClickListener { runConfigurationToggle(onConfigurationToggle, it) }
        // The configuration view is only rebound while it is visible. When collapsed, it keeps its
        // last content, hidden.
        if (configurationExpanded) {
            configurationView.bind(config)
        }

        updateCollapseState(!placementsExpanded, placementsContainer, placementsCollapseIcon)
        placementsHeaderRow.setOnClickListener { runPlacementsToggle(onPlacementsToggle, it) }
        if (placementsExpanded) {
            // The container is cleared first so that repeated binds do not add duplicate rows.
            placementsContainer.removeAllViews()
            if (config.placements.isEmpty()) {
                placementsContainer.addView(TextView(context).apply {
                    text = "No placements"
                    gravity = Gravity.CENTER
                    setTextColor(context.getColor(R.color.com_weldedor_color_ad_repository_text_secondary))
                    textSize = 13f
                    // Vertical padding of 12 and 20 dp is converted to pixels by screen density.
                    // At density 2 this gives 24 and 40 px.
                    setPadding(0, (12 * resources.displayMetrics.density).toInt(), 0, (20 * resources.displayMetrics.density).toInt())
                })
            } else {
                // Rows are sorted by placement id, so their order does not depend on the order of
                // config.placements.
                config.placements.sortedBy { it.id }.forEach { placement ->
                    placementsContainer.addView(
                        AdRepositoryPlacementRowView(context).apply { bind(placement) },
                        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT),
                    )
                }
            }
        } else {
            // The rows are dropped while the section is collapsed and rebuilt on the next expanded
            // bind.
            placementsContainer.removeAllViews()
        }

        updateCollapseState(!cacheExpanded, cacheContentContainer, cacheCollapseIcon)
        cacheHeaderRow.setOnClickListener { runCacheToggle(onCacheToggle, it) }

        // The action buttons are wired and enabled on every bind, whether or not the cache section
        // is expanded.
        bindActionButtons(config, onPopClick, onEditClick, onShowClick)

        if (cacheExpanded) {
            itemsContainer.removeAllViews()
            // The empty-state text and the items list are shown in opposite states: exactly one of
            // them is visible.
            emptyStateText.visibility = if (config.cachedItems.isEmpty()) View.VISIBLE else View.GONE
            itemsContainer.visibility = if (config.cachedItems.isEmpty()) View.GONE else View.VISIBLE
            config.cachedItems.forEachIndexed { index, item ->
                itemsContainer.addView(
                    AdRepositoryCachedItemRowView(context).apply {
                        bind(item)
                        // Every row except the last shows a divider. With three items, rows 0 and
                        // 1 get one and row 2 does not.
                        setDividerVisible(index < config.cachedItems.lastIndex)
                    },
                    LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT),
                )
            }
        } else {
            itemsContainer.removeAllViews()
        }

        // When metrics are null, the divider, the header, the container and the share button are
        // all hidden, whatever metricsExpanded says.
        val hasMetrics = config.metrics != null
        metricsDivider.visibility = if (hasMetrics) View.VISIBLE else View.GONE
        metricsHeaderRow.visibility = if (hasMetrics) View.VISIBLE else View.GONE
        metricsContainer.visibility = if (hasMetrics && metricsExpanded) View.VISIBLE else View.GONE
        // The icon is set here instead of through updateCollapseState, because the container's
        // visibility also depends on hasMetrics.
        metricsCollapseIcon.setImageResource(
            if (metricsExpanded) R.drawable.com_weldedor_drawable_chevron_down
            else R.drawable.com_weldedor_drawable_chevron_right,
        )
        metricsHeaderRow.setOnClickListener { runMetricsToggle(onMetricsToggle, it) }
        shareButton.visibility = if (hasMetrics) View.VISIBLE else View.GONE
        shareButton.setOnClickListener { runShareClick(onShareClick, it) }

        val metrics = config.metrics
        if (metrics != null && metricsExpanded) {
            // This builds a map from placement id to name and skips placements with a null name.
            // If two placements share an id, toMap keeps the later one.
            val placements = config.placements
                .mapNotNull { placement -> placement.name?.let { placement.id to it } }
                .toMap()
            // The metrics view is reused when it exists. Otherwise it is created, remembered and
            // added to the container exactly once.
            val metricsView = metricsSectionView ?: AdRepositoryMetricsSectionView(context).also {
                metricsSectionView = it
                metricsContainer.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            }
            // When metrics are collapsed, the existing section view stays attached but hidden, and
            // it is not rebound.
            metricsView.bind(config.type, metrics, placements)
        }
    }

    /**
     * Sets the click listeners and enabled states of the pop, edit and show buttons. The share
     * button is handled in bind, because its visibility depends on metrics.
     */
    private fun bindActionButtons(
        config: ConfigInfo,
        onPopClick: () -> Unit,
        onEditClick: () -> Unit,
        onShowClick: () -> Unit,
    ) {
        popButton.setOnClickListener { runPopClick(onPopClick, it) }
        editButton.setOnClickListener { runEditClick(onEditClick, it) }
        showButton.setOnClickListener { runShowClick(onShowClick, it) }
        // Pop and edit need at least one cached item. Show is enabled only for full-screen types.
        popButton.isEnabled = config.cacheCount > 0
        editButton.isEnabled = config.cacheCount > 0
        showButton.isEnabled = config.type is AdFormat2.FullScreen
    }

    /**
     * Gives a button a rounded background and a text color that switch to shared disabled colors
     * when the button is disabled. StateListDrawable and ColorStateList both use the first entry
     * that matches, so the disabled entry must come before the WILD_CARD fallback. Otherwise the
     * fallback would also match disabled buttons.
     */
    private fun styleChipButton(button: Button, backgroundRes: Int, textRes: Int) {
        val background = button.context.getColor(backgroundRes)
        val foreground = button.context.getColor(textRes)
        val disabledBackground = button.context.getColor(R.color.com_weldedor_color_ad_repository_button_disabled_background)
        val disabledForeground = button.context.getColor(R.color.com_weldedor_color_ad_repository_button_disabled_text)
        button.background = StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // The 8 dp radius is truncated to whole pixels. At density 2.75 it becomes 22 px.
                cornerRadius = (8 * resources.displayMetrics.density).toInt().toFloat()
                setColor(disabledBackground)
            })
            addState(StateSet.WILD_CARD, GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = (8 * resources.displayMetrics.density).toInt().toFloat()
                setColor(background)
            })
        }
        button.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    StateSet.WILD_CARD,
                ),
                intArrayOf(
                    disabledForeground,
                    foreground,
                ),
            )
        )
    }

    companion object {
        /**
         * Each run helper ignores the clicked view and only calls the given action, so the click
         * listeners pass straight through to the caller's callbacks.
         */
        private fun runCollapseToggle(action: () -> Unit, @Suppress("unused") view: View) = action()

        private fun runConfigurationToggle(action: () -> Unit, @Suppress("unused") view: View) = action()

        private fun runPlacementsToggle(action: () -> Unit, @Suppress("unused") view: View) = action()

        private fun runCacheToggle(action: () -> Unit, @Suppress("unused") view: View) = action()

        private fun runMetricsToggle(action: () -> Unit, @Suppress("unused") view: View) = action()

        private fun runShareClick(action: () -> Unit, @Suppress("unused") view: View) = action()

        private fun runPopClick(action: () -> Unit, @Suppress("unused") view: View) = action()

        private fun runEditClick(action: () -> Unit, @Suppress("unused") view: View) = action()

        private fun runShowClick(action: () -> Unit, @Suppress("unused") view: View) = action()

        /**
         * A collapsed target is set to GONE, so it takes no layout space. A right chevron marks a
         * collapsed section and a down chevron marks an expanded one.
         */
        private fun updateCollapseState(isCollapsed: Boolean, target: View, collapseIcon: ImageView) {
            target.visibility = if (isCollapsed) View.GONE else View.VISIBLE
            collapseIcon.setImageResource(
                if (isCollapsed) R.drawable.com_weldedor_drawable_chevron_right else R.drawable.com_weldedor_drawable_chevron_down,
            )
        }
    }
}
