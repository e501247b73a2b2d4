/*
 * Checks two guarantees of InterstitialAdapter using RecordingAdapter, a subclass whose hooks
 * record their calls. First, destroy only forwards to onDestroy once load has been asked. Second,
 * an exception thrown by onShowed during show is caught and becomes a failed-show callback. Each
 * test builds its own adapter, so no state is shared between them.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialAdapterTest {

    /**
     * onShowed always throws, so every show of this adapter takes the exception path; calls is
     * written only by onLoad and onDestroy.
     */
    private class RecordingAdapter : InterstitialAdapter() {
        val calls = mutableListOf<String>()
        override fun onLoad() { calls += "load" }
        override fun onShowed(activity: Activity) = throw IllegalStateException("boom")
        override fun onDestroy() { calls += "destroy" }
    }

    @Test
    fun destroyReachesTheAdapterOnlyAfterALoadWasAsked() {
        val neverLoaded = RecordingAdapter()
        neverLoaded.destroy()
        // An adapter that was never asked to load gets no hook call at all on destroy, not even
        // onDestroy.
        assertEquals(emptyList<String>(), neverLoaded.calls)

        val loaded = RecordingAdapter()
        loaded.load()
        loaded.destroy()
        assertEquals(listOf("load", "destroy"), loaded.calls)
    }

    @Test
    fun exceptionInShowReachesTheShowListenerAsShowFailed() {
        val errors = mutableListOf<AdapterShowError>()
        val adapter = RecordingAdapter()
        adapter.showListener = object : AdapterShowListener {
            override fun onShowed() = Unit
            override fun onNetworkImpression() = Unit
            override fun onNetworkImpression(info: AdapterImpressionInfo) = Unit
            override fun onClicked() = Unit
            override fun onDismissed() = Unit
            override fun onFailedToShow(error: AdapterShowError) { errors += error }
        }
        // show returns normally here instead of letting the exception escape to the test.
        adapter.show(Robolectric.buildActivity(Activity::class.java).get())
        // The listener receives exactly one ShowFailed whose errorName is show_exception, since
        // only onFailedToShow records anything.
        assertEquals(listOf(AdapterShowError.ShowFailed(errorName = "show_exception")), errors)
    }
}
