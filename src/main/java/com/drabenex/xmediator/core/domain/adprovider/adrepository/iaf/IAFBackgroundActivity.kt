/*
 * Coordinates the activity with an ad sequence through state held in the companion: two
 * MutableStateFlow flags, a CompletableDeferred and a weak reference to the live instance. The
 * companion's finish must run before each new launch, because it closes any instance left over and
 * calls prepareForLaunch. The instance sets and waits on the flags from its lifecycle methods, and
 * completes completion from its own finish.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.iaf

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.weldedor.android.xmediator.core.internal.BackPressCallback
import com.weldedor.android.xmediator.core.internal.finishBackgroundActivity
import com.weldedor.android.xmediator.core.internal.prepareForLaunch
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The blank activity an IAF sequence shows behind its fullscreen ads, so that the host's activity
 * does not come back between them. Its first resume lets the sequence show its first ad
 * (awaitActivityFinished); once the sequence is over (onSequenceFinished) it finishes, and its
 * finish lets the sequence tell the host of the one dismiss (awaitReady). Back presses are
 * swallowed.
 */
class IAFBackgroundActivity : ComponentActivity() {
    private var waiting: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Held weakly, so the companion does not keep a destroyed activity alive.
        current = WeakReference(this)
        // Registered with this activity as the lifecycle owner, so the callback is removed
        // together with the activity.
        onBackPressedDispatcher.addCallback(this, BackPressCallback())
    }

    override fun onResume() {
        super.onResume()
        _activityFinished.value = true
        // Waits in a new main-thread coroutine until _activityResumed is true. If it is already
        // true, first returns at once and the activity finishes immediately.
        waiting = MainScope().launch {
            _activityResumed.first { it }
            finishBackgroundActivity(this@IAFBackgroundActivity)
        }
    }

    override fun onPause() {
        // Cancelling here stops the pending finish while the activity is paused. The next resume
        // starts a new wait.
        waiting?.cancel()
        super.onPause()
    }

    override fun finish() {
        super.finish()
        // Runs after the platform finish, so waiters resume only once finishing has begun.
        // Completing a deferred that is already complete has no effect.
        completion?.complete(Unit)
    }

    companion object {
        /** True once the launched activity is up (and again once it is finished). */
        internal val _activityFinished = MutableStateFlow(false)

        /** True once the sequence is over: the activity finishes. */
        internal val _activityResumed = MutableStateFlow(false)

        internal val finished get() = _activityFinished

        /** Completed when the activity of the current launch finishes. */
        internal var completion: CompletableDeferred<Unit>? = null

        private var current: WeakReference<IAFBackgroundActivity>? = null

        /** Finishes the activity of an earlier sequence, if one is still open, and readies a new launch. */
        internal fun finish() {
            current?.get()?.finish()
            current = null
            prepareForLaunch()
        }
    }
}
