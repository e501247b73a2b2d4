package com.weldedor.android.xmediator.core.debuggingsuite.memory.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R

/**
 * Expandable section card used throughout the Memory section of the debugging suite.
 *
 * The view inflates the layout
 * (`com_weldedor_layout_memory_section_card`) and provides helpers to toggle
 * expansion, set a headline label, and append rows.
 *
 * Tapping the header toggles expansion; by default the card starts collapsed.
 */
internal class MemorySectionCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    expanded: Boolean = false,
) : CardView(context, attrs, defStyleAttr) {

    /**
     * Looked up on every access rather than cached, so these only resolve after the layout is
     * inflated in init.
     */
    private val header: LinearLayout get() = findViewById(R.id.memoryCardHeader)
    private val titleText: TextView get() = findViewById(R.id.memoryCardTitle)
    private val headlineText: TextView get() = findViewById(R.id.memoryCardHeadline)
    private val chevron: ImageView get() = findViewById(R.id.memoryCardChevron)
    private val content: LinearLayout get() = findViewById(R.id.memoryCardContent)

    /** Whether the card is currently expanded. Toggled by tapping the header. */
    var isExpanded: Boolean = expanded
        set(value) {
            // Skipping equal values avoids reapplying visibility and the chevron image when
            // nothing changed.
            if (field == value) return
            field = value
            applyExpanded()
        }

    init {
        val density = resources.displayMetrics.density
        // Card sizes are defined in dp and converted to pixels with the screen density.
        radius = CARD_CORNER_RADIUS_DP * density
        cardElevation = CARD_ELEVATION_DP * density
        setCardBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_white))
        // Must run before applyExpanded and the click listener, since both look up children of
        // this layout.
        inflate(context, R.layout.com_weldedor_layout_memory_section_card, this)
        // Syncs the initial content visibility and chevron with the constructor's expanded flag,
        // which bypasses the setter.
        applyExpanded()
        header.setOnClickListener { isExpanded = !isExpanded }
    }

    /** Sets the card title shown in the header. */
    fun setTitle(title: String) {
        titleText.text = title
    }

    /** Sets the optional one-line summary of the card. */
    fun setHeadline(headline: String) {
        headlineText.text = headline
    }

    /** Adds an arbitrary view to the card content. */
    fun addContentView(view: View) {
        content.addView(view)
    }

    /**
     * Inflates a new metric row and returns the value [TextView] so the caller
     * can update the value in place.
     *
     * @param label Text shown as the row's label.
     * @param parent Container for the row; the card content when null.
     * @return The value [TextView] for the row.
     */
    fun addRow(label: String, parent: ViewGroup? = null): TextView {
        val container = parent ?: content
        // Inflating with attachToRoot false keeps the container's layout params, and the row is
        // added explicitly so the cast applies to the row itself.
        val row = LayoutInflater.from(context).inflate(
            R.layout.com_weldedor_layout_memory_row,
            container,
            false,
        ) as LinearLayout
        container.addView(row)
        row.findViewById<TextView>(R.id.memoryRowLabel).text = label
        return row.findViewById(R.id.memoryRowValue)
    }

    /**
     * Callers can pass this to addRow as a parent or add nested rows directly.
     */
    fun getContentContainer(): ViewGroup = content

    private fun applyExpanded() {
        content.visibility = if (isExpanded) View.VISIBLE else View.GONE
        chevron.setImageResource(
            if (isExpanded) {
                R.drawable.com_weldedor_drawable_chevron_down
            } else {
                R.drawable.com_weldedor_drawable_chevron_right
            }
        )
    }

    private companion object {
        const val CARD_CORNER_RADIUS_DP = 12f
        const val CARD_ELEVATION_DP = 2f
    }
}
