/*
 * Custom horizontal toolbar that inflates its own layout and applies a title, an arrow-navigation
 * flag and a background color from XML attributes. Buttons are declared through a builder:
 * buttons() runs a lambda that collects Button specs into buttonsList, then inflates one ImageView
 * per spec into the buttons container.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R

class X3MToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val buttonsList = mutableListOf<Button>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Inflating into this attaches the layout's children directly, so every findViewById here
        // and in the setters depends on this running first.
        inflate(context, R.layout.com_weldedor_layout_toolbar, this)

        val typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.X3MToolbar, defStyleRes, 0)

        typedArray.getString(R.styleable.X3MToolbar_title)?.let {
            setTitle(it)
        }

        if (typedArray.getBoolean(R.styleable.X3MToolbar_showNavigationAsArrow, false)) {
            showNavigationAsArrow()
        }

        val backgroundColor = typedArray.getColor(R.styleable.X3MToolbar_color, 0)
        // A color of 0 counts as unset, so a fully transparent color from XML leaves the
        // background unchanged.
        if (backgroundColor != 0) {
            setBackgroundColor(backgroundColor)
        }

        typedArray.recycle()
    }

    /**
     * The builder may call button any number of times; if it calls none, the container ends up
     * empty.
     */
    fun buttons(buttons: Buttons.() -> Unit) {
        val buttonsContainer: LinearLayout = findViewById(R.id.buttonsContainer)
        buttonsContainer.removeAllViews()
        buttonsList.clear()
        buttons.invoke(Buttons())

        // buttonsList is cleared before the builder runs, so only the buttons from this call
        // are added to the emptied container.
        buttonsList.forEach { button ->
            val buttonView: ImageView = LayoutInflater.from(context)
                .inflate(R.layout.com_weldedor_layout_toolbar_button, buttonsContainer, false) as ImageView

            button.id?.let { buttonView.id = it }
            button.icon?.let { buttonView.setImageResource(it) }
            // contentDescription holds a string resource id, which is resolved here; a null id,
            // icon or description keeps the inflated layout's value.
            button.contentDescription?.let { buttonView.contentDescription = buttonView.context.getString(it) }
            buttonView.setOnClickListener {
                button.runButtonAction(it)
            }

            buttonsContainer.addView(buttonView)
        }
    }

    /**
     * This only sets the click handler; within this class, the button's visibility changes only in
     * showNavigationAsArrow.
     */
    fun setNavigationAction(action: () -> Unit) {
        val navigationButton: ImageView = findViewById(R.id.navigationButton)
        navigationButton.setOnClickListener {
            action.invokeOnClick(it)
        }
    }

    fun setTitle(title: String) {
        val titleView: TextView = findViewById(R.id.title)
        titleView.text = title
    }

    fun showNavigationAsArrow() {
        val navigationButton: ImageView = findViewById(R.id.navigationButton)
        navigationButton.setImageDrawable(
            ContextCompat.getDrawable(navigationButton.context, R.drawable.com_weldedor_drawable_baseline_arrow_back)
        )
        navigationButton.visibility = View.VISIBLE
    }

    /**
     * Receiver for the buttons() lambda; each button call appends to buttonsList, so the toolbar's
     * order follows the call order.
     */
    inner class Buttons internal constructor() {
        fun button(buttonBuilder: Button.() -> Unit) {
            val button = Button()
            button.buttonBuilder()
            buttonsList.add(button)
        }
    }

    inner class Button internal constructor() {

        var id: Int? = null
        var icon: Int? = null
        var contentDescription: Int? = null
        /**
         * Defaults to a no-op, so a button built without an action can still be clicked.
         */
        var action: () -> Unit = this::emptyAction

        private fun emptyAction() {
            // By default, the button action does nothing
        }
    }

    /**
     * The clicked view fits the listener signature but is not passed on to the action.
     */
    private fun (() -> Unit).invokeOnClick(view: View) = this()

    private fun Button.runButtonAction(view: View) = this.action()
}
