/*
 * Builds the Debugging Suite main menu. onCreate stops early unless checkSdkInitializedOrFinish()
 * passes. It then picks real view models or not-initialized placeholders based on
 * ServiceLocator.adContextEnvironment(), and wires fixed click handlers in setupViews. After that
 * it starts four coroutines on a main-dispatcher scope that rebind the app info card, share the
 * JSON payload, and show or hide the selected-network and testing-tools entries as their flows
 * emit. onDestroy clears both contracts and cancels that scope, which ends the collectors. The
 * companion launch opens the screen in a new task and can forward straight to the health check.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.HealthCheckActivity
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.view.InAppNetworkTestingActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view.UserInfoActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view.TestingToolsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.view.IntegrationReportActivity
import com.weldedor.android.xmediator.core.internal.ServiceLocator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Main Debugging Suite screen. Constructs the two data-flow ViewModels:
 *  - [MainMenuContract] (selected network + available tools + stop-test)
 *  - [AppInfoContract]  (app info + share JSON payload)
 *
 * The screen uses `CoroutineScope.launch` with the main dispatcher to collect
 * the ViewModels' flows.
 */
public class DebuggingSuiteActivity : Activity() {

    /**
     * Both contracts stay null when onCreate returns early, so the safe calls in onDestroy and in
     * the click handlers then do nothing.
     */
    private var mainMenuContract: MainMenuContract? = null
    private var appInfoContract: AppInfoContract? = null
    /**
     * Created only after the SDK check passes; onDestroy cancels it, which stops every collector
     * launched below.
     */
    var scope: CoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a failed check this returns before the layout is set, so no view lookups, contracts
        // or coroutines are created for this instance.
        if (!checkSdkInitializedOrFinish()) return

        setContentView(R.layout.com_weldedor_layout_activity_debugging_suite)
        actionBar?.hide()

        // The main dispatcher lets every collector below touch views directly without switching
        // threads.
        scope = CoroutineScope(Dispatchers.Main)
        // The environment check is made separately for each contract, so each one gets either its
        // view model or its not-initialized counterpart on its own.
        mainMenuContract = if (ServiceLocator.adContextEnvironment()) {
            MainMenuViewModel(
                getSelectedNetworkAction = ServiceLocator.getSelectedNetwork.value,
                getAvailableToolsAction = GetAvailableTools(ServiceLocator.testingToolsService),
                clearSelectedNetworkAction = ClearSelectedNetwork(ServiceLocator.selectedNetworkRepository),
            )
        } else {
            MainMenuNotInitialized()
        }
        appInfoContract = if (ServiceLocator.adContextEnvironment()) {
            AppInfoViewModel(
                getAppInfoUseCase = GetAppInfo(
                    ServiceLocator.requireApplication(),
                    ServiceLocator.debugLazy.value,
                ),
            )
        } else {
            AppInfoNotInitialized()
        }

        // Runs before any collector starts, so the placeholder card and all click listeners exist
        // before the first emission can change visibility.
        setupViews()

        scope?.launch {
            // Each emission rebuilds the whole app info card from the new AppInfoUI.
            appInfoContract?.appInfoUI?.collect { ui ->
                bindAppInfo(ui)
            }
        }
        scope?.launch {
            // Each emitted payload is serialized to JSON and handed to the share helper under the
            // title "App Info".
            appInfoContract?.shareAppInfo?.collect { payload ->
                share("App Info", payload.toJsonString())
            }
        }
        scope?.launch {
            // Every emission sets the in-app testing button from the toggle alone. The partner
            // container shows only when a network is present and the toggle is on, so a non-null
            // network with the toggle off still leaves it hidden.
            mainMenuContract?.selectedNetwork?.collect { network ->
                if (XMediatorToggles.liveTestingEnabled) {
                    findViewById<View>(R.id.buttonInAppTesting).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.buttonInAppTesting).visibility = View.GONE
                }
                if (network != null && XMediatorToggles.liveTestingEnabled) {
                    findViewById<TextView>(R.id.containerSelectedPartnerPartnerName).text = network
                    findViewById<View>(R.id.containerSelectedPartner).visibility = View.VISIBLE
                    val networkImageView = findViewById<RemoteImageView>(R.id.networkImage)
                    networkImageView.setNetworkImageUrlByName(network)
                } else {
                    findViewById<View>(R.id.containerSelectedPartner).visibility = View.GONE
                }
            }
        }
        scope?.launch {
            // The click listener is attached only on a visible emission; a later false emission
            // hides the button but leaves the listener in place.
            mainMenuContract?.showTestingTools?.collect { visible ->
                findViewById<View>(R.id.buttonTestingTools).apply {
                    if (visible) {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            TestingToolsActivity.launch(this@DebuggingSuiteActivity)
                        }
                    } else {
                        visibility = View.GONE
                    }
                }
            }
        }

        // The extra comes from the companion launch and defaults to false, so the health check
        // opens on top only when requested, after this menu is set up.
        if (intent.getBooleanExtra("openOnHealthCheck", false)) {
            HealthCheckActivity.launch(this, false)
        }
    }

    override fun onDestroy() {
        // Contracts are cleared before the scope is cancelled, and super.onDestroy runs last.
        mainMenuContract?.onCleared()
        appInfoContract?.onCleared()
        scope?.cancel()
        super.onDestroy()
    }

    fun setupViews() {
        findViewById<View>(R.id.iconToolbarClose).setOnClickListener { finish() }
        // Shows the no-data card until appInfoUI emits, so the labels are never blank.
        bindAppInfo(AppInfoUI.noData())

        findViewById<View>(R.id.buttonShareAppInfo).setOnClickListener {
            appInfoContract?.onShareClicked()
        }

        findViewById<View>(R.id.buttonAppInfo).setOnClickListener {
            UserInfoActivity.launch(this, false)
        }

        findViewById<View>(R.id.buttonIntegrationReport).setOnClickListener {
            IntegrationReportActivity.launch(this)
        }

        findViewById<View>(R.id.buttonInAppTesting).setOnClickListener {
            InAppNetworkTestingActivity.launch(this)
        }

        findViewById<View>(R.id.buttonFinishTest).setOnClickListener { showStopTestDialog() }

        // Mirrors the collector's rule at setup time so the live-testing views are already hidden
        // before selectedNetwork first emits.
        if (!XMediatorToggles.liveTestingEnabled) {
            findViewById<View>(R.id.buttonInAppTesting).visibility = View.GONE
            findViewById<View>(R.id.containerSelectedPartner).visibility = View.GONE
        }

        findViewById<View>(R.id.buttonEventViewer).apply {
            // This only ever makes the button visible; with the toggle off the visibility set in
            // the layout stays in effect.
            if (XMediatorToggles.isDebuggingSuiteEventViewerEnabled) visibility = View.VISIBLE
            setOnClickListener { EventViewerActivity.launch(this@DebuggingSuiteActivity, false) }
        }

        findViewById<View>(R.id.buttonPrivacySettings).apply {
            // Privacy settings is shown unconditionally, whatever the layout sets.
            visibility = View.VISIBLE
            setOnClickListener { PrivacySettingsActivity.launch(this@DebuggingSuiteActivity, false) }
        }

        addDeveloperSettingsButton()
    }

    fun addDeveloperSettingsButton() {
        // No view is added at all when the toggle is off.
        if (!XMediatorToggles.debuggingSuiteDeveloperSettings) return

        val button = TextView(this).apply {
            text = "Developer settings"
            setTextColor(ContextCompat.getColor(this@DebuggingSuiteActivity, R.color.com_weldedor_color_on_background))
            setOnClickListener {
                DeveloperSettingsScreen.showIn(this@DebuggingSuiteActivity, false)
            }
            // Converts 8dp using the system display metrics; at a density of 2.0 this is 16px.
            val buttonPadding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                Resources.getSystem().displayMetrics,
            ).toInt()
            // On API 35 and newer the bottom padding is six times the base, for example 96px at a
            // density of 2.0, while the other sides keep the base value.
            val buttonPaddingBottom = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                buttonPadding * 6
            } else {
                buttonPadding
            }
            setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPaddingBottom)
        }
        val buttonParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            // addContentView places the button over the existing layout, so this gravity pins it
            // at the bottom centre of the content area.
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        }
        addContentView(button, buttonParams)
    }

    /**
     * Only the positive button stops the test through the contract; the negative button just
     * dismisses the dialog.
     */
    fun showStopTestDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_stop_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_stop_test) { _, _ ->
                mainMenuContract?.onFinishTestClicked()
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    private fun bindAppInfo(ui: AppInfoUI) {
        // The app name and icon come from the package manager on every call rather than from
        // AppInfoUI, so only the four labelled lines depend on ui.
        val packageInfo = packageManager.getApplicationInfo(packageName, 0)
        val appName = packageManager.getApplicationLabel(packageInfo).toString()
        findViewById<ImageView>(R.id.imageAppIcon).setImageDrawable(
            packageManager.getApplicationIcon(packageInfo),
        )
        findViewById<TextView>(R.id.textAppName).text = appName
        findViewById<TextView>(R.id.textAppKey).text =
            buildLabeledSpannable(R.string.com_weldedor_string_app_key_label, ui.appKey)
        findViewById<TextView>(R.id.textBundleId).text =
            buildLabeledSpannable(R.string.com_weldedor_string_bundle_id_label, ui.bundleId)
        findViewById<TextView>(R.id.textAppVersion).text =
            buildLabeledSpannable(R.string.com_weldedor_string_app_version_label, ui.appVersion)
        findViewById<TextView>(R.id.textSdkVersion).text =
            buildLabeledSpannable(R.string.com_weldedor_string_sdk_version_text, ui.sdkVersion)
    }

    /**
     * For label "App Key" and value "abc" the result is "App Key: abc". The bold and 0.85 size
     * spans are set over the 9 characters of "App Key: " before the value is appended.
     */
    fun buildLabeledSpannable(labelResId: Int, value: String): SpannableStringBuilder {
        val label = getString(labelResId) + ": "
        return SpannableStringBuilder().apply {
            append(label)
            setSpan(StyleSpan(Typeface.BOLD), 0, label.length, 0)
            setSpan(RelativeSizeSpan(0.85f), 0, label.length, 0)
            append(value)
        }
    }

    public companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
         * application; the log message is built lazily through the lambda.
         */
        public fun launch(context: Context, openOnHealthCheck: Boolean = false) {
            XMediatorLogger.info(Category.debuggingSuite) { logMessage() }
            val intent = Intent(context, DebuggingSuiteActivity::class.java).apply {
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("openOnHealthCheck", openOnHealthCheck)
            }
            context.startActivity(intent)
        }

        /**
         * Used only by launch, inside the logger lambda.
         */
        private fun logMessage(): String = "Creating DebuggingSuiteActivity..."
    }
}
