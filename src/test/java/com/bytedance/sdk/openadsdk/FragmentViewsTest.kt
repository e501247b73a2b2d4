/*
 * Robolectric tests that put SDK views on a live activity and check what they render: the privacy
 * strip's HTML text, the list container's RecyclerView rows and lifecycle callbacks, a bottom
 * sheet subclass shown through a fragment manager, and the fling listener's velocity tracking.
 * Most tests go through show(), which mounts the given views in a vertical LinearLayout and drains
 * the main looper. Layout has then run, so sizes and visibility are real when the assertions read
 * them.
 */
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brinetia.hex.BaseBottomSheetDialog
import com.brinetia.hex.FlingTouchListener
import com.bytedance.adsdk.ugeno.ViewLifecycleListener
import com.bytedance.adsdk.ugeno.component.Widget
import com.bytedance.sdk.openadsdk.core.mt.mm.list.ListContainer
import com.bytedance.sdk.openadsdk.privacy.PrivacyTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class FragmentViewsTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets a freshly set-up
     * activity. setup() takes it to the resumed state, so views set as content later are attached
     * and laid out.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun show(vararg views: View) {
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            views.forEach { addView(it) }
        })
        // Runs everything queued on the paused main looper, including the layout pass, so heights
        // and isShown checks see final values instead of zero sizes.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun thePrivacyStripShowsItsHtmlText() {
        val privacy = PrivacyTextView(activity)
        privacy.setPrivacyText("Read the <b>Privacy Policy</b>")
        show(privacy)
        // The strip keeps its text in its first child. The bold tags are expected to be rendered
        // away, leaving only the plain words.
        val text = privacy.getChildAt(0) as TextView
        assertEquals("Read the Privacy Policy", text.text.toString())
        assertTrue(text.isShown && text.height > 0)
    }

    @Test
    fun theListContainerShowsItsWidgetsAndTellsItsListener() {
        val events = mutableListOf<String>()
        val list = ListContainer(activity)
        list.setOrientation(1)
        list.setListener(object : ViewLifecycleListener {
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = intArrayOf(widthMeasureSpec, heightMeasureSpec)
            override fun afterMeasure() {}
            override fun beforeLayout() {}
            override fun onLayout(left: Int, top: Int, right: Int, bottom: Int) { events += "layout" }
            override fun onAttachedToWindow() { events += "attached" }
            override fun onDetachedFromWindow() {}
            override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {}
            override fun onWindowFocusChanged(hasWindowFocus: Boolean) {}
        })
        listOf("first", "second").forEach { label ->
            list.addItem(object : Widget<View> {
                // Each widget builds its TextView once, so getView hands back the same instance
                // every time it is asked.
                private val view = TextView(activity).apply { text = label }
                override fun getView(): View = view
                // The test expects the container to size each item from these reported values,
                // which is why the label widths are checked against 300 below.
                override fun getWidth() = 300
                override fun getHeight() = 80
            })
        }
        show(list)

        // The RecyclerView is the container's first child, and each row wraps the widget's view in
        // a ViewGroup, so labels are read one level further down.
        val recycler = list.getChildAt(0) as RecyclerView
        assertEquals(2, recycler.childCount)
        val labels = (0 until 2).map { ((recycler.getChildAt(it) as android.view.ViewGroup).getChildAt(0) as TextView) }
        assertEquals(listOf("first", "second"), labels.map { it.text.toString() })
        assertTrue(labels.all { it.isShown && it.width == 300 })
        // containsAll ignores order and repeats, since layout may run more than once.
        assertTrue(events.containsAll(listOf("attached", "layout")))
    }

    /** A sheet of the app: its layout is a framework one, a single TextView, that initViews fills. */
    class TextSheet : BaseBottomSheetDialog() {
        override val layoutId = android.R.layout.simple_list_item_1
        override fun initViews() { requireView().findViewById<TextView>(android.R.id.text1).text = "Sheet" }
        override fun initData() {}
    }

    @Test
    fun aBottomSheetSubclassShowsItsLayout() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sheet = TextSheet()
        sheet.show(host.supportFragmentManager, "sheet")
        // DialogFragment.show commits its transaction asynchronously. Idling the looper lets it
        // run, so the dialog and the sheet's view exist before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sheet.dialog!!.isShowing)
        val text = sheet.requireView().findViewById<TextView>(android.R.id.text1)
        assertTrue(text.isShown)
        assertEquals("Sheet", text.text.toString())
    }

    @Test
    fun aFlingTouchListenerKeepsASlowUpwardMoveTrackedUntilTheGestureEnds() {
        val listener = FlingTouchListener()
        val view = View(activity)
        // Each call builds a fresh event at x 10 with the given time and y. Only y varies, so only
        // vertical velocity is exercised.
        fun touch(action: Int, time: Long, y: Float) = listener.onTouch(view, MotionEvent.obtain(0, time, action, 10f, y, 0))
        // Units of 1000 give pixels per second. Because y grows downward, a negative yVelocity
        // means upward motion.
        fun velocity() = listener.velocityTracker!!.run { computeCurrentVelocity(1000); yVelocity }
        assertFalse(touch(MotionEvent.ACTION_DOWN, 0, 500f))
        assertFalse(touch(MotionEvent.ACTION_MOVE, 100, 495f))
        // Going from 500 to 495 in 100 ms is about -50 px/s: slow and upward, yet the tracker
        // already holds it.
        assertTrue(velocity() < 0f)
        // Every touch in this gesture returns false, so the listener never consumes the events.
        assertFalse(touch(MotionEvent.ACTION_UP, 200, 495f))
        // After ACTION_UP the tracker is still non-null (the !! would throw otherwise) but reports
        // zero, so it no longer holds the movement.
        assertEquals(0f, velocity(), 0f)
    }
}
