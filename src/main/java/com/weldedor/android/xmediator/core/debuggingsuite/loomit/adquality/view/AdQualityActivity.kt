package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation.AdQualityContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation.AdQualityNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation.AdQualityUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation.AdQualityViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Ad Quality: the configured ad-quality SDK and its versions, the test-mode override and its integration tools. */
internal class AdQualityActivity : Activity() {

    /**
     * Both stay null when onCreate returns early, which is why every use goes through ?.
     */
    private var contract: AdQualityContract? = null
    private var scope: CoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!checkSdkInitializedOrFinish(this)) return
        setContentView(R.layout.com_weldedor_layout_activity_ad_quality)
        // The extra sets the action bar flag and defaults to false when the activity is started
        // without it.
        configureActionBar(R.string.com_weldedor_string_ad_quality, intent.getBooleanExtra(KEY_IS_LOOMIT, false))
        contract = if (ServiceLocator.adContextEnvironment()) {
            AdQualityViewModel(AdQualityServiceProvider.service, ServiceLocator.debugLazy.value, ServiceLocator.adQualityDelegate)
        } else {
            AdQualityNotInitialized()
        }
        // The listener only forwards the tap; the screen changes only if the contract then emits a
        // new AdQualityUI.
        findViewById<Button>(R.id.buttonTestMode).setOnClickListener { contract?.toggleTestModeOverride() }
        scope = CoroutineScope(Dispatchers.Main)
        // Collection lasts until onDestroy cancels the scope, and show runs on the main thread for
        // each state.
        scope?.launch { contract?.adQualityUI?.collect { show(it) } }
    }

    override fun onDestroy() {
        contract?.onCleared()
        scope?.cancel()
        super.onDestroy()
    }

    private fun show(ui: AdQualityUI) {
        // Non-null only for the Enabled state, which is the only one carrying test-mode and tool
        // data.
        val enabled = ui as? AdQualityUI.Enabled
        // Hiding the details for NotInitialized and Disabled keeps stale test-mode views from an
        // earlier Enabled state off screen.
        findViewById<View>(R.id.adQualityDetails).visibility = if (enabled != null) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.adQualityStatus).text = when (ui) {
            AdQualityUI.NotInitialized -> getString(R.string.com_weldedor_string_sdk_integrations_missing_init)
            AdQualityUI.Disabled -> getString(R.string.com_weldedor_string_ad_quality_disabled)
            is AdQualityUI.Enabled -> "${ui.name}\nSDK ${ui.sdkVersion} | Adapter ${ui.adapterVersion}"
        }
        // Returns here for every other state, leaving the detail views as they are but hidden.
        enabled ?: return
        findViewById<TextView>(R.id.testModeStatus).text = enabled.testMode.statusMessage
        findViewById<Button>(R.id.buttonTestMode).apply {
            // A null actionText hides the button; its click listener from onCreate stays attached
            // whatever its label.
            visibility = if (enabled.testMode.actionText != null) View.VISIBLE else View.GONE
            text = enabled.testMode.actionText
        }
        findViewById<TextView>(R.id.testModeRestartNote).apply {
            // Each optional text hides its view when null, so a later state can remove text shown
            // earlier.
            visibility = if (enabled.testMode.restartNote != null) View.VISIBLE else View.GONE
            text = enabled.testMode.restartNote
        }
        findViewById<TextView>(R.id.integrationToolsMessage).apply {
            visibility = if (enabled.integrationToolsMessage != null) View.VISIBLE else View.GONE
            text = enabled.integrationToolsMessage
        }
        findViewById<LinearLayout>(R.id.integrationTools).apply {
            // The tool buttons are cleared first, so repeated emissions do not stack duplicates.
            removeAllViews()
            enabled.integrationTools.forEach { tool ->
                addView(Button(context).apply {
                    text = tool.title
                    // Each button runs its own tool's action.
                    setOnClickListener { tool.action() }
                })
            }
        }
    }

    companion object {
        private const val KEY_IS_LOOMIT = "isLoomit"

        fun launch(context: Context, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating AdQualityActivity... isLoomit: $isLoomit" }
            // isLoomit goes into the intent as an extra and is read back in onCreate.
            context.startActivity(Intent(context, AdQualityActivity::class.java).putExtra(KEY_IS_LOOMIT, isLoomit))
        }
    }
}
