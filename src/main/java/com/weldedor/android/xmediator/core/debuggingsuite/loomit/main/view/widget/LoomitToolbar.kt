/*
 * Builds a horizontal toolbar view that inflates its own layout and applies a title, a back arrow
 * and a background color from XML attributes. Callers can rebuild its row of action buttons
 * through a builder. The Buttons scope appends Button descriptions to a shared list, and buttons()
 * turns that list into inflated image views.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R

internal class LoomitToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // The layout is inflated before attributes are read because setTitle and
        // showNavigationAsArrow look up child views by id.
        inflate(context, R.layout.com_weldedor_layout_toolbar, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.X3MToolbar, defStyleRes, 0)
        typedArray.getString(R.styleable.X3MToolbar_title)?.let { title ->
            setTitle(title)
        }

        if (typedArray.getBoolean(R.styleable.X3MToolbar_showNavigationAsArrow, false)) {
            showNavigationAsArrow()
        }

        // Transparent doubles as the unset marker, so an attribute explicitly set to transparent
        // leaves the background unchanged.
        val color = typedArray.getColor(R.styleable.X3MToolbar_color, Color.TRANSPARENT)
        if (color != Color.TRANSPARENT) {
            setBackgroundColor(color)
        }
        typedArray.recycle()
    }

    fun setTitle(title: String) {
        this.title.text = title
    }

    fun buttons(buttons: Buttons.() -> Unit) {
        val buttonsContainer = findViewById<LinearLayout>(R.id.buttonsContainer)
        buttonsContainer.removeAllViews()
        buttonsList.clear()

        // buttonsList is cleared before the builder runs, so only the buttons from this call
        // are added to the emptied container.
        buttons.invoke(Buttons())
        // Each view is inflated with attachToRoot false and then added by addView, so buttons
        // appear in declaration order.
        buttonsList.forEach { buttonData ->
            val imageButton =
                LayoutInflater.from(context).inflate(R.layout.com_weldedor_layout_toolbar_button, buttonsContainer, false) as ImageView

            // A null id keeps whatever id the button layout defines.
            buttonData.id?.let { id ->
                imageButton.id = id
            }

            buttonData.icon?.let { drawableId ->
                imageButton.setImageResource(drawableId)
            }

            // This holds a string resource id, which is resolved here rather than stored as text.
            buttonData.contentDescription?.let { contentDescription ->
                imageButton.contentDescription = imageButton.context.getString(contentDescription)
            }

            imageButton.setOnClickListener { buttonData.action() }
            buttonsContainer.addView(imageButton)
        }
    }

    fun setNavigationAction(action: () -> Unit) {
        navigationButton.setOnClickListener { action() }
    }

    fun showNavigationAsArrow() {
        with(navigationButton) {
            setImageDrawable(ContextCompat.getDrawable(context, R.drawable.com_weldedor_drawable_baseline_arrow_back))
            visibility = View.VISIBLE
        }
    }

    /**
     * Unlike the getters below, this has a backing field initialized after the init block, so init
     * must not use it.
     */
    private val buttonsList = mutableListOf<Button>()

    /**
     * Looked up on every access rather than cached, which is why init can use it despite its later
     * declaration.
     */
    private val navigationButton: ImageView
        get() = findViewById(R.id.navigationButton)

    private val title: TextView
        get() = findViewById(R.id.title)

    /**
     * Inner so that button() can append to the enclosing toolbar's buttonsList.
     */
    inner class Buttons {
        fun button(buttonBuilder: Button.() -> Unit) {
            val button = Button().also(buttonBuilder)
            buttonsList.add(button)
        }
    }
    inner class Button {
        var id: Int? = null
        var icon: Int? = null
        var contentDescription: Int? = null
        /**
         * Defaults to a no-op, so a button without an action still responds to clicks but does
         * nothing.
         */
        var action: () -> Unit = {}
    }
}
