/*
 * Shows a floating health-check badge on the top activity when a Ready health-check state holds
 * critical or warning issues that have not been shown yet, and hides it when the user turns the
 * auto badge off. notifyIfNeeded stores the latest state, filters its issues, compares their id
 * and severity keys with the last shown set, and launches showBadge on the coroutine scope. The
 * init block collects the user's auto-badge setting and replays the stored state when the setting
 * turns on. The top-activity lookup, the toggles and the show and hide actions are constructor
 * functions whose defaults live in the companion.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.badge

import android.app.Activity
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.badge.HealthCheckBadgeNotifier
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckSettingsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.FloatingButton
import com.weldedor.android.xmediator.core.debuggingsuite.utils.isDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.domain.context.TopActivitiesLifecycleCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DefaultHealthCheckBadgeNotifier(
    private val isLoomitScope: () -> Boolean,
    private val settingsRepository: HealthCheckSettingsRepository,
    private val isAutoBadgeToggleEnabled: () -> Boolean = ::isHealthCheckBadgeToggleEnabled,
    private val isDirectNavEnabled: () -> Boolean = ::isHealthCheckBadgeDirectNavEnabled,
    private val topActivityProvider: () -> Activity? = ::getTopActivity,
    private val showFloatingButton:
        (Activity, Int, Boolean, Int?, () -> Unit) -> Unit = Companion::showFloatingButton,
    private val hideFloatingButton: () -> Unit = ::dismissFloatingButton,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : HealthCheckBadgeNotifier {

    /**
     * Volatile because notifyIfNeeded and the settings collector on the coroutine scope may read
     * and write these fields from different threads.
     */
    @Volatile
    private var lastHealthCheckState: HealthCheckState? = null
    /**
     * Holds the id and severity keys from the last badge shown, and is emptied when the user
     * disables the badge.
     */
    @Volatile
    private var lastReportedIssueKeys: Set<String> = emptySet()

    init {
        coroutineScope.launch {
            settingsRepository.autoBadgeEnabledByUser.collect { enabled ->
                if (!isAutoBadgeToggleEnabled()) return@collect
                if (enabled) {
                    // Re-evaluate the last known state now that the user enabled the badge.
                    lastHealthCheckState?.let { notifyIfNeeded(it) }
                } else {
                    // Clearing the keys makes every current issue count as new, so a later
                    // re-enable replays the stored state and shows the badge again.
                    lastReportedIssueKeys = emptySet()
                    hideFloatingButton()
                }
            }
        }
    }

    override fun notifyIfNeeded(state: HealthCheckState) {
        // The state is stored before any early return so the settings collector can replay it
        // later.
        lastHealthCheckState = state

        // The user's choice is checked only while the feature toggle is on; with the toggle off
        // the badge logic always runs.
        if (isAutoBadgeToggleEnabled() && !settingsRepository.autoBadgeEnabledByUser.value) return

        val readyState = when (state) {
            is HealthCheckState.Ready -> state
            is HealthCheckState.InitFailed -> {
                XMediatorLogger.debug(Category.healthCheck) { "Init failed, skipping health check badge" }
                return
            }
        }

        val qualifyingIssues = readyState.issues.values.filter {
            it.severity == HealthCheckIssueSeverity.CRITICAL || it.severity == HealthCheckIssueSeverity.WARNING
        }

        // Keyed by id and severity, so an issue whose severity changes counts as new.
        val qualifyingKeys = qualifyingIssues
            .map { "${it.id}_${it.severity}" }
            .toSet()

        // Example: last keys {a_WARNING} and current {a_CRITICAL} give a non-empty difference, so
        // the badge shows. Current {} or {a_WARNING} gives nothing new, so it returns and the last
        // keys stay unchanged.
        val hasNewIssues = (qualifyingKeys - lastReportedIssueKeys).isNotEmpty()
        if (!hasNewIssues) return

        // The keys are updated only after an activity is found and it is not a debugging-suite
        // screen, so issues skipped here count as new on the next call.
        val activity = topActivityProvider() ?: return

        if (isDebuggingSuiteActivity(activity)) return

        lastReportedIssueKeys = qualifyingKeys
        val hasCritical = qualifyingIssues.any {
            it.severity == HealthCheckIssueSeverity.CRITICAL
        }
        // Any critical issue selects the high drawable; warnings alone select the mid drawable and
        // mark the button as a warning.
        val drawableRes = if (hasCritical)
            R.drawable.com_weldedor_drawable_health_check_high
        else
            R.drawable.com_weldedor_drawable_health_check_mid
        val isWarning = !hasCritical

        // The badge is shown on the scope, which is Main by default, and showBadge looks up the
        // top activity again because it may have changed or gone by then.
        coroutineScope.launch {
            showBadge(isWarning, drawableRes)
        }
    }

    private fun showBadge(isWarning: Boolean, drawableRes: Int) {
        val activity = topActivityProvider() ?: return

        // The scope flag picks both the button layout and which debugging suite the click opens.
        if (isLoomitScope()) {
            this.showFloatingButton(
                activity,
                R.layout.com_weldedor_layout_button_debugger_loomit_launch,
                isWarning,
                drawableRes,
            ) { openLoomitDebuggingSuite(this, activity) }
        } else {
            this.showFloatingButton(
                activity,
                R.layout.com_weldedor_layout_button_debugger_x3m_launch,
                isWarning,
                drawableRes,
            ) { openDebuggingSuite(this, activity) }
        }
    }

    private companion object {
        private fun isHealthCheckBadgeToggleEnabled() =
            XMediatorToggles.isHealthCheckBadgeToggleEnabled

        private fun isHealthCheckBadgeDirectNavEnabled() =
            XMediatorToggles.isHealthCheckBadgeDirectNavEnabled

        // Default actions; each one can be replaced through the constructor.
        private fun getTopActivity(): Activity? = TopActivitiesLifecycleCallbacks.getTopActivity()

        private fun showFloatingButton(
            activity: Activity,
            layoutRes: Int,
            isWarning: Boolean,
            overrideRes: Int?,
            onClick: () -> Unit,
        ) {
            FloatingButton().showIn(
                activity,
                layoutRes,
                isWarning,
                overrideRes,
                onClick,
            )
        }

        private fun dismissFloatingButton() {
            FloatingButton().dismiss()
        }

        private fun openDebuggingSuite(notifier: DefaultHealthCheckBadgeNotifier, activity: Activity) {
            // The direct-navigation toggle is read at click time, not when the badge is shown, so
            // its value at that moment decides whether the suite opens on the health check.
            val openOnHealthCheck = notifier.isDirectNavEnabled()
            XMediatorLogger.info(Category.healthCheck) {
                "Health check badge clicked, opening X3M Debugging Suite " +
                    "(openOnHealthCheck: $openOnHealthCheck)"
            }
            DebuggingSuiteActivity.launch(activity, openOnHealthCheck)
        }

        private fun openLoomitDebuggingSuite(notifier: DefaultHealthCheckBadgeNotifier, activity: Activity) {
            val openOnHealthCheck = notifier.isDirectNavEnabled()
            XMediatorLogger.info(Category.healthCheck) {
                "Health check badge clicked, opening Loomit Debugging Suite " +
                    "(openOnHealthCheck: $openOnHealthCheck)"
            }
            LoomitDebuggingSuiteActivity.launch(activity, openOnHealthCheck)
        }
    }
}
