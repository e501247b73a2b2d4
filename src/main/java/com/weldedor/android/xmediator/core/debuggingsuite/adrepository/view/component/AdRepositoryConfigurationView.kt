/*
 * Builds a configuration summary for one ad format entirely in code. bind clears the layout, then
 * appends headings and inflated label/value rows for cache limits, retry backoff and, when
 * present, IAF rules. Child views are recreated on every bind, so the view keeps no state between
 * calls.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.xmediator.core.internal.AdFormats
import kotlin.math.pow

internal class AdRepositoryConfigurationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun bind(config: ConfigInfo) {
        // Without this, each rebind of a recycled card would append a second copy of every row.
        removeAllViews()
        addHeading("Cache", isFirst = true)
        addMetricRow("Min", config.minCache.toString())
        addMetricRow("Max", config.maxCache.toString())
        addMetricRow("Parallelism", config.parallelism.toString())

        addHeading("Retry load", spacingDp = HEADING_TOP_SPACING_DP)
        // Converts milliseconds to seconds, so 1500 ms shows as "1.50 s".
        addMetricRow("Initial delay", "%.2f s".format(config.retry.initialDelayMillis / 1000.0))
        addMetricRow("Multiplier", "x${config.retry.base}")
        // Computed as initialDelayMillis times base raised to limit; with 1000 ms, base 2 and
        // limit 3 it shows "8.00 s".
        addMetricRow(
            "Max delay",
            "%.2f s".format(
                config.retry.initialDelayMillis * config.retry.base.toDouble().pow(config.retry.limit) / 1000.0,
            ),
        )

        // A null rule list hides the whole block, divider included, while an empty list still
        // shows the heading with a "Not configured" note.
        config.iafRules?.let { rules ->
            View(context).apply {
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    dpToPx(1),
                ).also { params ->
                    params.topMargin = dpToPx(DIVIDER_TOP_SPACING_DP)
                }
                setBackgroundColor(context.getColor(R.color.com_weldedor_color_ad_repository_divider))
            }.also { addView(it) }

            addHeading("IAF rules", spacingDp = HEADING_TOP_SPACING_DP)

            if (rules.isEmpty()) {
                TextView(context).apply {
                    text = "Not configured"
                    setTextColor(context.getColor(R.color.com_weldedor_color_ad_repository_text_secondary))
                    textSize = 13f
                    setPadding(0, 0, 0, dpToPx(8))
                }.also(::addView)
            } else {
                rules.forEachIndexed { index, rule ->
                    addHeading("Rule ${index + 1}", spacingDp = RULE_TOP_SPACING_DP)
                    // Formats in the rule's sequence are described and joined in order with
                    // arrows.
                    addMetricRow(
                        "Sequence",
                        rule.sequence.joinToString(" → ") { AdFormats.describe(it) },
                    )
                    addMetricRow("Min value ratio", rule.minValueRatio.toString())
                    addMetricRow("Require target value", rule.requireTargetValue.toString())
                }
            }
        }
    }

    /**
     * spacingDp sets the top padding, and isFirst overrides it with the larger first-heading
     * spacing; bottom padding is always 2 dp.
     */
    private fun addHeading(
        label: String,
        isFirst: Boolean = false,
        spacingDp: Int = HEADING_TOP_SPACING_DP,
    ) {
        TextView(context).apply {
            text = label
            setTextColor(context.getColor(R.color.com_weldedor_color_ad_repository_text_primary))
            textSize = 13f
            setTypeface(typeface, Typeface.BOLD)
            setPadding(
                0,
                if (isFirst) dpToPx(FIRST_HEADING_TOP_SPACING_DP) else dpToPx(spacingDp),
                0,
                dpToPx(2),
            )
        }.also(::addView)
    }

    private fun addMetricRow(label: String, value: String) {
        // Passing false for attachToRoot returns the inflated row itself, so its children can be
        // filled before addView; the parent still supplies the row's layout params.
        LayoutInflater.from(context).inflate(
            R.layout.com_weldedor_layout_ad_repository_metric_row,
            this,
            false,
        ).apply {
            findViewById<TextView>(R.id.metricLabel).text = label
            findViewById<TextView>(R.id.metricValue).text = value
        }.also(::addView)
    }

    /**
     * Truncates toward zero, so 1 dp at density 2.75 gives 2 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    private companion object {
        const val FIRST_HEADING_TOP_SPACING_DP = 12
        const val HEADING_TOP_SPACING_DP = 10
        const val RULE_TOP_SPACING_DP = 8
        const val DIVIDER_TOP_SPACING_DP = 6
    }
}
