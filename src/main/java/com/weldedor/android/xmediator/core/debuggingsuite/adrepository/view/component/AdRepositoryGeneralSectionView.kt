/*
 * Shows SDK-wide timing and uptime in a section whose collapsed flag lives in SharedPreferences
 * rather than in the view. bind stores the latest info and calls refresh. A header tap flips the
 * stored flag and calls refresh again with that same stored info. Each refresh re-reads the flag,
 * sets the chevron and body visibility, and writes a one-line uptime summary into the header only
 * while collapsed. While expanded, it rebuilds the body from scratch out of plain TextViews
 * grouped into titled sections.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.AdRepositoryGeneralInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.UptimeInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.formatUptime
import java.text.DateFormat
import java.util.Date

/**
 * Collapsible SDK-wide timing and uptime information.
 * Tap the header to expand or collapse. The collapsed/expanded state is persisted.
 */
internal class AdRepositoryGeneralSectionView(context: Context) : LinearLayout(context) {

    /**
     * These getters call findViewById on every access instead of caching, and they resolve only
     * after init has inflated the layout into this view.
     */
    private val collapseIcon: ImageView get() = findViewById(R.id.generalCollapseIcon)
    private val uptimeText: TextView get() = findViewById(R.id.generalUptimeText)
    private val contentContainer: LinearLayout get() = findViewById(R.id.generalContentContainer)
    private val headerRow: LinearLayout get() = findViewById(R.id.generalHeaderRow)

    /**
     * The collapsed flag is stored under a fixed file and key, so every instance of this section
     * shares one state, and that state outlives the view.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    private var generalInfo: AdRepositoryGeneralInfo? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.com_weldedor_layout_ad_repository_general_section, this)
        headerRow.setOnClickListener {
            // Flips the stored flag, where a missing value counts as expanded. apply updates the
            // in-memory value at once, so the refresh below already sees the new state.
            preferences.edit().putBoolean(KEY_COLLAPSED_GENERAL, !preferences.getBoolean(KEY_COLLAPSED_GENERAL, false)).apply()
            refresh()
        }
    }

    fun bind(info: AdRepositoryGeneralInfo?) {
        this.generalInfo = info
        refresh()
    }

    private fun refresh() {
        val isCollapsed = preferences.getBoolean(KEY_COLLAPSED_GENERAL, false)
        contentContainer.visibility = if (isCollapsed) GONE else VISIBLE
        collapseIcon.setImageResource(
            if (isCollapsed) R.drawable.com_weldedor_drawable_chevron_right
            else R.drawable.com_weldedor_drawable_chevron_down
        )

        val info = generalInfo
        // Smart buffer uptime is preferred, and the SDK uptime is used only when it is null. With
        // null info both are null, so the header text is cleared.
        val uptimeForHeader = info?.smartBuffer ?: info?.sdk
        if (isCollapsed && uptimeForHeader != null) {
            // Background time is total minus active, clamped at zero. Example: total 10,000 and
            // active 9,500 give 500, which is within the threshold, so the total is shown. Active
            // 7,000 gives 3,000, so active uptime is shown instead.
            val backgroundTimeMillis = (uptimeForHeader.totalMillis - uptimeForHeader.activeMillis).coerceAtLeast(0)
            uptimeText.text = if (backgroundTimeMillis <= BACKGROUND_THRESHOLD_MILLIS) {
                "uptime ${formatUptime(uptimeForHeader.totalMillis)}"
            } else {
                "active uptime ${formatUptime(uptimeForHeader.activeMillis)}"
            }
        } else {
            uptimeText.text = ""
        }

        // Clearing first keeps repeated bind or toggle calls from stacking duplicate sections. A
        // collapsed section is left with an empty body.
        contentContainer.removeAllViews()
        if (isCollapsed) return

        if (info == null) {
            contentContainer.addView(
                createLabel("No timing information").apply {
                    setTypeface(typeface, Typeface.ITALIC)
                }
            )
            return
        }

        // Only the smart buffer section is optional; the SDK and session sections are added
        // whenever info is present.
        info.smartBuffer?.let { bufferInfo ->
            contentContainer.addView(createUptimeSection("Smart Buffer", bufferInfo))
        }
        contentContainer.addView(createUptimeSection("SDK", info.sdk))
        contentContainer.addView(
            LinearLayout(context).apply {
                orientation = VERTICAL
                addView(createUptimeSection("Session", info.session.uptime))
                addView(createLabel("Id: ${info.session.id}"))
                // The start time uses the default locale's medium date and short time styles.
                addView(
                    createLabel(
                        "Started: ${
                            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                                .format(Date(info.session.startDateMillis))
                        }"
                    )
                )
            }
        )
    }

    /**
     * This uses the same threshold rule as the header: one line when background time is at most
     * 1000 ms, otherwise active, background and total lines.
     */
    private fun createUptimeSection(title: String, uptime: UptimeInfo): View =
        createSection(title) {
            val backgroundTimeMillis = (uptime.totalMillis - uptime.activeMillis).coerceAtLeast(0)
            if (backgroundTimeMillis <= BACKGROUND_THRESHOLD_MILLIS) {
                addView(createLabel("Uptime: ${formatUptime(uptime.totalMillis)}"))
            } else {
                addView(createLabel("Active uptime: ${formatUptime(uptime.activeMillis)}"))
                addView(createLabel("Background time: ${formatUptime(backgroundTimeMillis)}"))
                addView(createLabel("Total uptime: ${formatUptime(uptime.totalMillis)}"))
            }
        }

    /**
     * builder runs with the new LinearLayout as receiver, so its addView calls place rows under
     * the bold title.
     */
    private fun createSection(title: String, builder: LinearLayout.() -> Unit): View =
        LinearLayout(context).apply {
            orientation = VERTICAL
            addView(
                createLabel(title).apply {
                    setTypeface(typeface, Typeface.BOLD)
                    setTextColor(context.getColor(R.color.com_weldedor_color_ad_repository_text_primary))
                }
            )
            builder()
        }

    private fun createLabel(text: String): TextView = TextView(context).apply {
        this.text = text
        // TextView's float textSize is in sp, so labels scale with the user's font setting.
        textSize = 12f
        setTextColor(context.getColor(R.color.com_weldedor_color_ad_repository_text_secondary))
    }

    companion object {
        private const val KEY_COLLAPSED_GENERAL = "collapsed_general"
        private const val PREFERENCES_NAME = "com.weldedor.debuggingsuite.adrepository"
        /**
         * Background time up to this many milliseconds is treated as none, so only total uptime is
         * shown.
         */
        private const val BACKGROUND_THRESHOLD_MILLIS = 1000L
    }
}
