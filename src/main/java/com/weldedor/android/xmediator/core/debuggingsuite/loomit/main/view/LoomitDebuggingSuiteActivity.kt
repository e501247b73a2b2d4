package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.HealthCheckActivity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.HealthCheckContract
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.HealthCheckNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.HealthCheckViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckSummaryUi
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view.ABTestActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view.ABTestDialogHelper
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.view.AdQualityActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.AdSimulationConfigActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view.UserInfoActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.domain.GetABTestWithForcedGroupsAction
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerState
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.view.IntegrationReportActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class LoomitDebuggingSuiteActivity : Activity() {
    /**
     * The three contracts stay null when onCreate returns early because the SDK check failed;
     * every later use goes through ?. for that reason.
     */
    private var mainMenuContract: LoomitMainMenuContract? = null
    private var appInfoContract: AppInfoContract? = null
    private var healthCheckContract: HealthCheckContract? = null
    /**
     * Built on Dispatchers.Main so that collectors and click-started reset calls can touch views
     * directly; cancelled in onDestroy, which stops every collector launched here.
     */
    private var coroutineScope: CoroutineScope? = null
    /**
     * Latest forced A/B test from mainMenuContract.forcedAbTest; null means no group is forced,
     * and the banner then depends only on RestartBannerStateStore.
     */
    private var forcedAbTest: ForcedABTestUI? = null
    /**
     * Bound in setupViews; showForcedABTestGroup casts it to LinearLayout, so the layout's
     * containerSelectedPartner must be a LinearLayout.
     */
    private var selectedPartnerContainer: View? = null
    private var forcedMessageText: TextView? = null
    private var forcedGroupText: TextView? = null
    private var resetButton: Button? = null
    private var mediatorIconsContainer: LinearLayout? = null
    /**
     * The three defaults are captured in setupViews before anything restyles the banner, so
     * showForcedGroupBanner can restore the layout's own background, message and button text
     * outside the AFTER_FORCE_SET state.
     */
    private var defaultBannerBackground: Drawable? = null
    private var defaultForcedMessage: CharSequence? = null
    private var defaultResetButtonText: CharSequence? = null

    // Track if forced group should be visible
    private var forcedGroupVisibility = View.GONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On failure the method returns before any field is set, so onDestroy and the other
        // callbacks find only nulls.
        if (!checkSdkInitializedOrFinish(this)) return
        setContentView(R.layout.com_weldedor_layout_activity_debugging_suite_loomit)
        configureActionBar(this, R.string.com_weldedor_string_title_debugging_suite, true, true)

        // Created before any contract so the collectors below and the reset handlers have a scope
        // to launch in.
        coroutineScope = CoroutineScope(Dispatchers.Main)

        mainMenuContract = if (ServiceLocator.adContextEnvironment()) {
            LoomitMainMenuViewModel(
                getAbTestWithForcedGroupsAction = GetABTestWithForcedGroupsAction(ServiceLocator.abTestService),
                resetAbTestGroup = ResetABTestGroup(ServiceLocator.abTestService)
            )
        } else {
            LoomitMainMenuNotInitialized()
        }

        appInfoContract = if (ServiceLocator.adContextEnvironment()) {
            AppInfoViewModel(
                getAppInfoUseCase = GetAppInfo(
                    context = ServiceLocator.requireApplication(),
                    repository = ServiceLocator.debugLazy.value
                )
            )
        } else {
            AppInfoNotInitialized()
        }

        healthCheckContract = if (ServiceLocator.adContextEnvironment()) {
            HealthCheckViewModel(healthCheckService = ServiceLocator.healthCheckService)
        } else {
            HealthCheckNotInitialized()
        }

        // Views must be bound before the collectors start, because showForcedABTestGroup returns
        // without drawing while any banner view is still null.
        setupViews()

        // Each flow gets its own coroutine, because collect suspends until the scope is cancelled
        // and a second collect in the same coroutine would never run.
        coroutineScope?.launch {
            appInfoContract?.appInfoUI?.collect { showAppInfo(it) }
        }

        coroutineScope?.launch {
            // Each share event opens the share sheet with the app info serialised to JSON.
            appInfoContract?.shareAppInfo?.collect { appInfoModel ->
                share(this@LoomitDebuggingSuiteActivity, subject = "App Info", content = appInfoModel.toJsonString())
            }
        }

        coroutineScope?.launch {
            // Keeps the latest forced test in a field so that the other triggers below can redraw
            // the banner without that flow emitting again.
            mainMenuContract?.forcedAbTest?.collect { forcedAbTest ->
                this@LoomitDebuggingSuiteActivity.forcedAbTest = forcedAbTest
                showForcedABTestGroup()
            }
        }

        coroutineScope?.launch {
            // The store is shared with other screens, so a state change made elsewhere also
            // redraws this banner.
            RestartBannerStateStore.state.collect { showForcedABTestGroup() }
        }

        coroutineScope?.launch {
            // While loading, the banner is hidden; when loading ends, the banner is redrawn from
            // the current data.
            mainMenuContract?.isLoading?.collect { isLoading ->
                showLoadingIndicator(isLoading)
                if (!isLoading) {
                    this@LoomitDebuggingSuiteActivity.showForcedABTestGroup()
                }
            }
        }

        coroutineScope?.launch {
            // One flag controls both the health-check title and its clickable section.
            healthCheckContract?.isHealthCheckEnabled?.collect { enabled ->
                val displayValue = if (enabled) View.VISIBLE else View.GONE
                findViewById<View>(R.id.healthCheckTitle).visibility = displayValue
                findViewById<View>(R.id.healthCheckSection).visibility = displayValue
            }
        }

        coroutineScope?.launch {
            healthCheckContract?.healthCheckSummary?.collect { summary -> showHealthCheckSummary(summary) }
        }

        // Opens the health-check screen on top of this one right after setup, so leaving it
        // returns here.
        if (intent.getBooleanExtra(ARG_OPEN_ON_HEALTH_CHECK, false)) {
            HealthCheckActivity.launch(context = this, isLoomit = true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_close, menu)
        return true
    }

    override fun onDestroy() {
        // Releases the contracts before cancelling the scope; the ?. calls skip everything when
        // onCreate returned early.
        mainMenuContract?.onCleared()
        appInfoContract?.onCleared()
        healthCheckContract?.onCleared()
        coroutineScope?.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            // The close item from com_weldedor_menu_close ends this screen; any other item goes to
            // the default handling.
            R.id.action_close -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including when the user comes back from a screen opened here, so
        // the main menu contract is notified each time this screen becomes visible again.
        mainMenuContract?.onResume()
    }

    /**
     * Shows or hides the forced group banner based on saved AB test state.
     */
    private fun showForcedABTestGroup() {
        // Reads the store's current value instead of waiting for it to emit, so every trigger
        // draws with the same up-to-date state.
        val storeState = RestartBannerStateStore.state.value
        val forcedAbTest = forcedAbTest
        val selectedPartnerContainer = selectedPartnerContainer as LinearLayout?
        val forcedMessageText = forcedMessageText
        val forcedGroupText = forcedGroupText
        val resetButton = resetButton
        val mediatorIconsContainer = mediatorIconsContainer
        // Any unbound view, for example a call before setupViews has run or a missing id, leaves
        // the banner as it is.
        if (
            selectedPartnerContainer == null
            || forcedMessageText == null
            || forcedGroupText == null
            || resetButton == null
            || mediatorIconsContainer == null
        ) {
            return
        }

        // Three outcomes: no forced test and AFTER_RESET shows the restart-to-original message; no
        // forced test in any other state hides the banner; a forced test shows its group, styled
        // by storeState.
        if (forcedAbTest == null) {
            if (storeState == RestartBannerState.AFTER_RESET) {
                showRestartMessage(selectedPartnerContainer, forcedMessageText, forcedGroupText, resetButton, mediatorIconsContainer)
            } else {
                selectedPartnerContainer.visibility = View.GONE
                // Stored so that showLoadingIndicator restores the hidden state after a loading
                // phase ends.
                forcedGroupVisibility = View.GONE
            }
        } else {
            // The container is passed both as the styled view and as the view to make visible.
            showForcedGroupBanner(
                selectedPartnerContainer,
                forcedMessageText,
                forcedGroupText,
                resetButton,
                mediatorIconsContainer,
                selectedPartnerContainer,
                forcedAbTest,
                storeState
            )
        }
    }

    private fun showLoadingIndicator(isLoading: Boolean) {
        // Only the progress bar and the banner container are touched; the other sections stay as
        // they are while loading.
        findViewById<ProgressBar>(R.id.progressBarLoading).visibility = if (isLoading) View.VISIBLE else View.GONE
        if (isLoading) {
            selectedPartnerContainer?.visibility = View.GONE
        } else {
            // Restores the last visibility chosen by the banner methods instead of always showing
            // the container, so a hidden banner stays hidden after loading.
            selectedPartnerContainer?.visibility = forcedGroupVisibility
        }
    }

    private fun setupViews() {
        // Initialize forced group views
        selectedPartnerContainer = findViewById(R.id.containerSelectedPartner)
        selectedPartnerContainer?.let {
            // The message view is looked up inside the banner container, while the other banner
            // views are looked up in the whole layout.
            forcedMessageText = it.findViewById(R.id.ab_test_force_message)
        }
        forcedGroupText = findViewById(R.id.forcedGroup)
        resetButton = findViewById(R.id.buttonResetABTest)
        mediatorIconsContainer = findViewById(R.id.mediatorIconsContainer)
        // Captured before any banner method changes these views, so the values are the layout's
        // originals.
        defaultBannerBackground = selectedPartnerContainer?.background
        defaultForcedMessage = forcedMessageText?.text
        defaultResetButtonText = resetButton?.text

        // Placeholders until the flows emit: no-data app info and a Success summary with all
        // counts 0, which draws every priority dimmed.
        showAppInfo(AppInfoUI.noData())
        showHealthCheckSummary(HealthCheckSummaryUi.Success(0, 0, 0))

        findViewById<View>(R.id.buttonShareAppInfo).apply {
            setOnClickListener { appInfoContract?.onShareClicked() }
        }

        findViewById<View>(R.id.healthCheckSection).apply {
            setOnClickListener { HealthCheckActivity.launch(this@LoomitDebuggingSuiteActivity, isLoomit = true) }
        }

        // App Info
        findViewById<View>(R.id.buttonAppInfo).apply {
            setOnClickListener { UserInfoActivity.launch(this@LoomitDebuggingSuiteActivity, true) }
        }

        // Integration Report
        findViewById<View>(R.id.buttonIntegrationReport).apply {
            setOnClickListener { IntegrationReportActivity.launch(this@LoomitDebuggingSuiteActivity) }
        }

        // AB Tests
        findViewById<View>(R.id.buttonABTesting).apply {
            setOnClickListener { ABTestActivity.launch(this@LoomitDebuggingSuiteActivity) }
        }

        findViewById<View>(R.id.buttonEventViewer).apply {
            // The event viewer button is only ever made visible here; with the toggle off it keeps
            // the visibility set in the layout.
            if (XMediatorToggles.isDebuggingSuiteEventViewerEnabled) visibility = View.VISIBLE
            setOnClickListener { EventViewerActivity.launch(this@LoomitDebuggingSuiteActivity, true) }
        }

        findViewById<View>(R.id.buttonPrivacySettings).apply {
            // Privacy, ad quality and ad simulation buttons are always made visible, whatever the
            // layout sets.
            visibility = View.VISIBLE
            setOnClickListener {
                PrivacySettingsActivity.launch(this@LoomitDebuggingSuiteActivity, true)
            }
        }

        findViewById<View>(R.id.buttonAdQuality).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                AdQualityActivity.launch(this@LoomitDebuggingSuiteActivity, true)
            }
        }

        findViewById<View>(R.id.buttonAdSimulationConfig).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                AdSimulationConfigActivity.launch(this@LoomitDebuggingSuiteActivity)
            }
        }

        // Developer Settings - only available when toggle is enabled
        setupDeveloperSettings()
    }

    /**
     * Shows the developer settings text indicator if the toggle is enabled.
     */
    private fun setupDeveloperSettings() {
        // With the toggle off, the text keeps the layout's visibility and gets no click handler.
        if (!XMediatorToggles.debuggingSuiteDeveloperSettings) return

        val developerSettingsText = findViewById<TextView>(R.id.developerSettingsText)
        developerSettingsText.visibility = View.VISIBLE

        val helper = DeveloperSettingsHelper
        val customCode = helper.customCountryCode

        // With no custom country code, the layout's default text and colour stay; with one, the
        // label shows the code in the accent colour.
        if (customCode != null) {
            developerSettingsText.text = getString(R.string.developer_settings_label_country, customCode)
            developerSettingsText.setTextColor(resources.getColor(R.color.com_weldedor_color_accent))
        }

        developerSettingsText.setOnClickListener {
            // Inside the click lambda, this is the activity, not the clicked view.
            DeveloperSettingsScreen.showIn(this, true)
        }
    }

    private fun showAppInfo(appInfoUI: AppInfoUI) {
        // Icon and name come from the package manager for this app's own package, not from
        // appInfoUI, so they show even for the noData placeholder.
        val applicationInfo: ApplicationInfo = packageManager.getApplicationInfo(packageName, 0)
        val appName = packageManager.getApplicationLabel(applicationInfo).toString()
        findViewById<ImageView>(R.id.imageAppIcon).setImageDrawable(packageManager.getApplicationIcon(applicationInfo))
        findViewById<TextView>(R.id.textAppName).text = appName
        findViewById<TextView>(R.id.textAppKey).text = buildLabel(R.string.com_weldedor_string_app_key_label, appInfoUI.appKey)
        findViewById<TextView>(R.id.textBundleId).text = buildLabel(R.string.com_weldedor_string_bundle_id_label, appInfoUI.bundleId)
        findViewById<TextView>(R.id.textAppVersion).text = buildLabel(R.string.com_weldedor_string_app_version_label, appInfoUI.appVersion)
        findViewById<TextView>(R.id.textSdkVersion).text = buildLabel(R.string.com_weldedor_string_sdk_version_text, appInfoUI.sdkVersion)

        // The Unity package row appears only when a version is present and is hidden again on a
        // later emission without one.
        if (appInfoUI.unityPackageVersion != null) {
            findViewById<TextView>(R.id.unityPackageVersion).run {
                visibility = View.VISIBLE
                text = buildLabel(R.string.com_weldedor_string_unity_package_version_label, appInfoUI.unityPackageVersion)
            }
        } else {
            findViewById<TextView>(R.id.unityPackageVersion).visibility = View.GONE
        }
    }

    private fun buildLabel(
        @StringRes labelRes: Int,
        value: String
    ): SpannableStringBuilder {
        // Example: a label resource "App Key" gives "App Key: ", nine characters, so both spans
        // cover indices 0 to 9 and the value appended after stays in normal weight and size.
        val label = "${getString(labelRes)}: "
        return SpannableStringBuilder().apply {
            append(label)
            // Spans are set before the value is appended, with flags 0, and cover only the label
            // range.
            setSpan(StyleSpan(Typeface.BOLD), 0, label.length, 0)
            setSpan(RelativeSizeSpan(0.85f), 0, label.length, 0)
            append(value)
        }
    }

    private fun showHealthCheckSummary(summarI: HealthCheckSummaryUi) {
        // Success shows the three priority columns; InitFailed hides them and shows the failure
        // container instead.
        when (summarI) {
            is HealthCheckSummaryUi.Success -> {
                findViewById<View>(R.id.healthCheckColumnsContainer).visibility = View.VISIBLE
                findViewById<View>(R.id.healthCheckInitFailedContainer).visibility = View.GONE

                // Check if only Low priority issues exist
                val onlyLowPriorityIssues = summarI.highPriorityCount == 0 &&
                    summarI.midPriorityCount == 0 &&
                    summarI.lowPriorityCount > 0

                // Show/hide labels and adjust layout based on issue types
                val shouldShowLabels = !onlyLowPriorityIssues

                findViewById<TextView>(R.id.textHighPriorityLabel).apply {
                    visibility = if (shouldShowLabels) View.VISIBLE else View.GONE
                }
                findViewById<TextView>(R.id.textMidPriorityLabel).apply {
                    visibility = if (shouldShowLabels) View.VISIBLE else View.GONE
                }
                findViewById<TextView>(R.id.textLowPriorityLabel).apply {
                    visibility = if (shouldShowLabels) View.VISIBLE else View.GONE
                }

                // Adjust icon and text layout based on whether only low priority exists
                stylePriorityIndicator(
                    findViewById(R.id.textHighPriorityIcon),
                    findViewById(R.id.textHighPriorityCount),
                    onlyLowPriorityIssues
                )

                stylePriorityIndicator(
                    findViewById(R.id.textMidPriorityIcon),
                    findViewById(R.id.textMidPriorityCount),
                    onlyLowPriorityIssues
                )

                stylePriorityIndicator(
                    findViewById(R.id.textLowPriorityIcon),
                    findViewById(R.id.textLowPriorityCount),
                    onlyLowPriorityIssues
                )

                // A zero count dims its icon to 35% opacity while keeping it in place.
                findViewById<ImageView>(R.id.textHighPriorityIcon).alpha = if (summarI.highPriorityCount == 0) 0.35f else 1f
                // The count is passed twice: once to pick the plural form and once as the format
                // argument.
                findViewById<TextView>(R.id.textHighPriorityCount).text = resources.getQuantityString(
                    R.plurals.com_weldedor_string_loomit_main_health_check_issues_count,
                    summarI.highPriorityCount,
                    summarI.highPriorityCount
                )

                findViewById<ImageView>(R.id.textMidPriorityIcon).alpha = if (summarI.midPriorityCount == 0) 0.35f else 1f
                findViewById<TextView>(R.id.textMidPriorityCount).text = resources.getQuantityString(
                    R.plurals.com_weldedor_string_loomit_main_health_check_issues_count,
                    summarI.midPriorityCount,
                    summarI.midPriorityCount
                )

                findViewById<ImageView>(R.id.textLowPriorityIcon).alpha = if (summarI.lowPriorityCount == 0) 0.35f else 1f
                findViewById<TextView>(R.id.textLowPriorityCount).text = resources.getQuantityString(
                    R.plurals.com_weldedor_string_loomit_main_health_check_issues_count,
                    summarI.lowPriorityCount,
                    summarI.lowPriorityCount
                )
            }

            is HealthCheckSummaryUi.InitFailed -> {
                findViewById<View>(R.id.healthCheckColumnsContainer).visibility = View.GONE
                findViewById<View>(R.id.healthCheckInitFailedContainer).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Adjusts icon and text layout based on whether only low priority issues exist.
     * When only low priority exists: icon and text side by side (centered horizontally and vertically)
     * When multiple priorities exist: icon and text stacked (centered horizontally)
     */
    private fun stylePriorityIndicator(
        iconView: ImageView,
        countView: TextView,
        onlyLowPriorityIssues: Boolean
    ) {
        // Only a LinearLayout parent is restyled; any other parent, or none, leaves the column
        // untouched.
        iconView.parent?.let { parent ->
            if (parent is LinearLayout) {
                parent.orientation = if (onlyLowPriorityIssues) {
                    LinearLayout.HORIZONTAL
                } else {
                    LinearLayout.VERTICAL
                }

                parent.gravity = if (onlyLowPriorityIssues) {
                    Gravity.CENTER // Both horizontal and vertical center
                } else {
                    Gravity.CENTER_HORIZONTAL
                }

                // Adjust icon size for low priority only
                val iconSizeDp = if (onlyLowPriorityIssues) 20 else 28
                // dp to px by screen density; at density 2.75 the icon is 55 px side by side (20
                // dp) or 77 px stacked (28 dp), truncated by toInt.
                val iconSizePx = (iconSizeDp * resources.displayMetrics.density).toInt()
                iconView.layoutParams.width = iconSizePx
                iconView.layoutParams.height = iconSizePx

                // Adjust text margins
                (countView.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
                    if (onlyLowPriorityIssues) {
                        params.topMargin = 0
                        params.marginStart = (6 * resources.displayMetrics.density).toInt()
                    } else {
                        params.topMargin = (2 * resources.displayMetrics.density).toInt()
                        params.marginStart = 0
                    }
                    // Assigning the params back makes the view apply the changed margins.
                    countView.layoutParams = params
                }
            }
        }
    }

    private fun showForcedGroupBanner(
        container: LinearLayout,
        messageText: TextView,
        groupText: TextView,
        button: Button,
        iconsContainer: LinearLayout,
        visibilityTarget: View,
        forcedAbTest: ForcedABTestUI,
        storeState: RestartBannerState
    ) {
        // The upper-cased name is used both for the group text and for the undo label.
        val groupName = forcedAbTest.group.uppercase()

        // The yellow style, restart message and undo label apply only right after forcing; in
        // other states the layout's default message, background and button text are restored.
        if (storeState == RestartBannerState.AFTER_FORCE_SET) {
            messageText.setText(R.string.com_weldedor_string_ab_testing_banner_restart_to_force)
            container.setBackgroundResource(R.drawable.com_weldedor_drawable_container_selected_partner_yellow)
            button.text = getString(R.string.com_weldedor_string_ab_testing_undo_force_group, groupName)
        } else {
            messageText.text = defaultForcedMessage
            container.background = defaultBannerBackground
            button.text = defaultResetButtonText
        }
        // The group text and button are shown here because showRestartMessage hides them.
        groupText.visibility = View.VISIBLE
        button.visibility = View.VISIBLE

        // The listener is replaced on every redraw, so a click always resets the test drawn last.
        button.setOnClickListener { confirmResetABTest(forcedAbTest) }

        showGroupInfo(groupText, iconsContainer, groupName, forcedAbTest)

        // Also recorded in forcedGroupVisibility so that the end of a loading phase shows the
        // banner again.
        visibilityTarget.visibility = View.VISIBLE
        forcedGroupVisibility = View.VISIBLE
    }

    private fun showRestartMessage(
        container: LinearLayout,
        messageText: TextView,
        groupText: TextView,
        button: Button,
        iconsContainer: LinearLayout
    ) {
        // Shown after a confirmed reset, while no forced test is present; it reuses the yellow
        // background and clears the mediator icons.
        messageText.text = getString(R.string.com_weldedor_string_ab_testing_banner_restart_to_original)
        container.setBackgroundResource(R.drawable.com_weldedor_drawable_container_selected_partner_yellow)
        // The group text and button are hidden here and shown again by showForcedGroupBanner.
        groupText.visibility = View.GONE
        iconsContainer.removeAllViews()
        button.visibility = View.GONE
        container.visibility = View.VISIBLE
        forcedGroupVisibility = View.VISIBLE
    }

    private fun showGroupInfo(
        groupText: TextView,
        iconsContainer: LinearLayout,
        groupName: String,
        forcedAbTest: ForcedABTestUI
    ) {
        groupText.text = groupName

        // The values are passed to setImageResource, so each is a drawable resource id; order
        // follows forcedAbTest.mediators.
        val mediatorIcons = forcedAbTest.mediators.map { it.resourceName }
        val density = resources.displayMetrics.density
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Example at density 3: 72 px icons in landscape, 120 px otherwise, with 24 px between
        // neighbours.
        val iconSizeDp = if (isLandscape) 24 else 40
        val iconSizePx = (iconSizeDp * density).toInt()
        val spacingPx = (8 * density).toInt()

        // Cleared first so repeated redraws replace the icons instead of adding more.
        iconsContainer.removeAllViews()
        mediatorIcons.forEachIndexed { index, resourceId ->
            val imageView = ImageView(this@LoomitDebuggingSuiteActivity).apply {
                setImageResource(resourceId)
                val layoutParams = LinearLayout.LayoutParams(iconSizePx, iconSizePx)
                // Only icons after the first get a start margin, so the row has no leading gap.
                if (index > 0) {
                    layoutParams.marginStart = spacingPx
                }
                this.layoutParams = layoutParams
            }
            iconsContainer.addView(imageView)
        }
    }

    private fun confirmResetABTest(forcedAbTest: ForcedABTestUI) {
        // Two paths: right after forcing (AFTER_FORCE_SET) the button acts as an undo and resets
        // at once, clearing the store; in any other state a confirmation dialog comes first.
        val currentState = RestartBannerStateStore.state.value
        if (currentState == RestartBannerState.AFTER_FORCE_SET) {
            // Cleared before the reset starts, so the banner no longer shows the restart-to-force
            // styling when the reset result arrives.
            RestartBannerStateStore.clear()
            coroutineScope?.launch {
                mainMenuContract?.resetABTest(forcedAbTest.abTestId)
            }
        } else {
            // Show confirmation dialog
            ABTestDialogHelper.showResetGroupDialog(this@LoomitDebuggingSuiteActivity, onConfirm = {
                RestartBannerStateStore.setState(RestartBannerState.AFTER_RESET)
                coroutineScope?.launch {
                    mainMenuContract?.resetABTest(forcedAbTest.abTestId)
                }
            })
        }
    }

    companion object {
        fun launch(context: Context, openOnHealthCheck: Boolean = false) {
            // The message is built in a lambda, which the logger may evaluate only when needed.
            XMediatorLogger.info(Category.debuggingSuite) { creationMessage() }
            val intent = Intent(context, LoomitDebuggingSuiteActivity::class.java).apply {
                // NEW_TASK is required by Android when startActivity is called from a context that
                // is not an Activity, such as the application context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(ARG_OPEN_ON_HEALTH_CHECK, openOnHealthCheck)
            }
            context.startActivity(intent)
        }

        /**
         * Extra key read in onCreate to decide whether to open the health-check screen at once.
         */
        private const val ARG_OPEN_ON_HEALTH_CHECK = "openOnHealthCheck"

        private fun creationMessage() = "Creating DebuggingSuiteActivity..."
    }
}
