/*
 * Puts one tappable view in the bottom end corner of an activity's content frame and removes it
 * again. showIn first dismisses whatever is already shown, inflates the layout, optionally swaps
 * the icon and colours the label, then records the view in the companion's weak reference. dismiss
 * and the click handler both read that shared reference, so a button shown through one instance
 * can be removed through any other.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.drabenex.xmediator.core.R
import java.lang.ref.WeakReference

/** A floating button inflated from a layout over the activity's content; one is shown at a time. */
internal class FloatingButton {

    /**
     * With overrideRes null the layout's own icon stays. isWarning picks the recommended colour,
     * otherwise the blocking one. If the activity has no content frame, the call still dismisses
     * the old button and then shows nothing.
     */
    fun showIn(activity: Activity, layoutRes: Int, isWarning: Boolean, overrideRes: Int?, onClick: () -> Unit) {
        dismiss()
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val button = activity.layoutInflater.inflate(layoutRes, content, false)
        overrideRes?.let { button.findViewById<ImageView>(R.id.floatingButtonIcon)?.setImageResource(it) }
        val color = if (isWarning) R.color.com_weldedor_color_integration_health_recommended_text
        else R.color.com_weldedor_color_integration_health_blocking_text
        button.findViewById<TextView>(R.id.floatingButtonLabel)?.setTextColor(activity.getColor(color))
        button.setOnClickListener {
            // The button is removed before onClick runs, so a callback that shows a new button is
            // not undone by this dismiss.
            dismiss()
            onClick()
        }
        // Inflated against the content frame, so the layout's size and margins are kept.
        (button.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.BOTTOM or Gravity.END
        content.addView(button)
        shown = WeakReference(button)
    }

    fun dismiss() {
        // Does nothing when nothing is shown or the view was already collected. A view that is
        // already detached only clears the reference.
        val button = shown?.get() ?: return
        (button.parent as? ViewGroup)?.removeView(button)
        shown = null
    }

    private companion object {
        // Shared by all instances, since callers create a new FloatingButton for each call.
        @Volatile
        var shown: WeakReference<View>? = null
    }
}
