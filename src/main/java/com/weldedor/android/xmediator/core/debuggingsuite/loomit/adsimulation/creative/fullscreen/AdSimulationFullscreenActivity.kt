/*
 * Connects a simulated fullscreen ad to its listeners through a session id. The launching intent
 * registers the show and reward listeners in AdSimulationFullscreenListenerRegistry and passes the
 * returned id as an extra. The activity looks up that session and registers itself under the id so
 * finishActivity can close it. It forwards clicks and dismissals, and, outside develop mode, show,
 * impression and reward. onDestroy always removes the activity entry, but removes the session only
 * when not changing configuration.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.fullscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationLoadParams

/**
 * The simulated creative of a fullscreen ad: a full-screen panel naming the ad, with a Close button.
 * Outside develop mode (where AdSimulationFullscreenShowBehavior times the events) opening it reports
 * the show and the impression, and Close the reward of a rewarded ad; a tap on the panel is a click,
 * and Close dismisses the ad.
 */
class AdSimulationFullscreenActivity : Activity() {
    /**
     * Kept so that onBackPressed and onDestroy can reach the session after onCreate.
     */
    private var sessionId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sessionId = intent.getStringExtra(EXTRA_SESSION_ID)
        val session = sessionId?.let { AdSimulationFullscreenListenerRegistry.get(it) }
        // A missing id, or an id with no registered session, finishes at once without any
        // callback.
        if (session == null) {
            finish()
            return
        }
        this.sessionId = sessionId
        // Registered before any callback, so finishActivity can close this instance by its session
        // id.
        AdSimulationFullscreenListenerRegistry.ActivityRegistry.register(sessionId, this)
        val developMode = intent.getBooleanExtra(EXTRA_DEVELOP_MODE, false)

        setContentView(FrameLayout(this).apply {
            setBackgroundColor(Color.rgb(0x30, 0x3F, 0x9F))
            // A tap anywhere on the panel other than the button reports a click.
            setOnClickListener { session.showListener?.onClicked() }
            addView(TextView(context).apply {
                text = "Simulated ${intent.getStringExtra(EXTRA_AD_ID)}"
                setTextColor(Color.WHITE)
                textSize = 22f
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            addView(Button(context).apply {
                text = "Close"
                setOnClickListener {
                    // The reward is reported only outside develop mode, and only from Close, never
                    // from Back.
                    if (!developMode) session.rewardListener?.onEarnReward()
                    session.showListener?.onDismissed()
                    finish()
                }
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        })
        // savedInstanceState is null only on first creation, so recreating the activity does not
        // report the show and impression twice.
        if (!developMode && savedInstanceState == null) {
            session.showListener?.onShowed()
            session.showListener?.onNetworkImpression()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back looks the session up again in the registry and reports a dismissal; the session
        // stays registered until onDestroy.
        sessionId?.let { AdSimulationFullscreenListenerRegistry.get(it)?.showListener?.onDismissed() }
        super.onBackPressed()
    }

    override fun onDestroy() {
        sessionId?.let {
            AdSimulationFullscreenListenerRegistry.ActivityRegistry.unregister(it)
            // During a configuration change only the activity entry is removed. The session
            // survives, so the recreated activity finds it under the same id.
            if (!isChangingConfigurations) AdSimulationFullscreenListenerRegistry.unregister(it)
        }
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_SESSION_ID = "com.weldedor.extra.SESSION_ID"
        private const val EXTRA_AD_ID = "com.weldedor.extra.AD_ID"
        private const val EXTRA_DEVELOP_MODE = "com.weldedor.extra.DEVELOP_MODE"

        /** The intent that shows the ad [adId], its listeners registered under a new session id (its extra). */
        internal fun newAdSimulationFullscreenActivity(
            context: Context,
            loadParams: AdSimulationLoadParams,
            showListener: AdapterShowListener?,
            adId: String,
            rewardListener: RewardListener?,
        ): Intent = Intent(context, AdSimulationFullscreenActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(EXTRA_SESSION_ID, AdSimulationFullscreenListenerRegistry.register(showListener, rewardListener))
            .putExtra(EXTRA_AD_ID, adId)
            .putExtra(EXTRA_DEVELOP_MODE, loadParams.developMode)

        /**
         * Delegates to the registry by session id; the activity registers itself there in
         * onCreate.
         */
        fun finishActivity(sessionId: String) = AdSimulationFullscreenListenerRegistry.finishActivity(sessionId)
    }
}
