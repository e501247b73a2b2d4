/*
 * Shows a screen that lists SDK health-check issues in three collapsible sections and lets the
 * user share the results or toggle an auto-badge option. onCreate picks a HealthCheckContract,
 * inflates the layout, then starts four coroutines on a main-thread scope, each collecting one of
 * the contract's flows and updating views. User actions, such as section header taps, switch
 * changes and the share menu item, are sent back to the contract, and the contract's new emissions
 * are re-rendered by those collectors. Tapping an issue row opens HealthCheckIssueDetailActivity
 * with that issue's data. onDestroy clears the contract and cancels the scope, which stops every
 * collector.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.DocumentationLinkUI
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.IssueSection
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.SdkIssue
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.toEvidenceItemUI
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

internal class HealthCheckActivity : Activity() {

    /**
     * Read from the "isLoomit" intent extra in onCreate. It is used for the action bar and
     * forwarded unchanged to the issue detail screen.
     */
    private var isLoomit: Boolean = false

    /**
     * These are nullable because onCreate can return before assigning them. In that case the safe
     * calls in onDestroy and the menu handlers do nothing.
     */
    private var scope: CoroutineScope? = null
    private var contract: HealthCheckContract? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the check returns false, the method stops here, so no layout, scope or contract is
        // set up.
        if (!checkSdkInitializedOrFinish()) {
            return
        }
        isLoomit = intent.getBooleanExtra("isLoomit", false)
        scope = CoroutineScope(Dispatchers.Main)
        // The view model backed by healthCheckService is used only when adContextEnvironment()
        // returns true. Otherwise, HealthCheckNotInitialized supplies the flows the collectors
        // below read.
        contract = if (ServiceLocator.adContextEnvironment()) {
            HealthCheckViewModel(ServiceLocator.healthCheckService)
        } else {
            HealthCheckNotInitialized()
        }

        // This must run before setupAutoBadgeSwitch and the collectors, because they all look up
        // views from this layout.
        setContentView(R.layout.com_weldedor_layout_activity_sdk_integration)

        configureActionBar(
            R.string.com_weldedor_string_loomit_health_check_label,
            isLoomit,
        )

        setupAutoBadgeSwitch()

        // Dispatchers.Main dispatches rather than running immediately, so the collect blocks begin
        // after onCreate returns. Each emission sets all four containers, leaving exactly one
        // visible.
        scope?.launch {
            contract?.uiState?.collect { state ->
                val emptyStateContainer = findViewById<View>(R.id.emptyStateContainer)
                val initFailedStateContainer = findViewById<View>(R.id.initFailedStateContainer)
                val progressBar = findViewById<View>(R.id.progressBarLoading)
                val scrollViewContent = findViewById<View>(R.id.scrollViewContent)

                // initFailed takes precedence over isEmpty, so a state with both flags set shows
                // the init-failed container.
                if (state.initFailed) {
                    progressBar.visibility = View.GONE
                    scrollViewContent.visibility = View.GONE
                    emptyStateContainer.visibility = View.GONE
                    initFailedStateContainer.visibility = View.VISIBLE
                } else if (state.isEmpty) {
                    progressBar.visibility = View.GONE
                    scrollViewContent.visibility = View.GONE
                    initFailedStateContainer.visibility = View.GONE
                    emptyStateContainer.visibility = View.VISIBLE
                } else {
                    progressBar.visibility = View.GONE
                    emptyStateContainer.visibility = View.GONE
                    initFailedStateContainer.visibility = View.GONE
                    scrollViewContent.visibility = View.VISIBLE

                    // The three sections are rendered in a fixed order: critical, warning,
                    // informative. Each one uses its own header, container and rotation indicator.
                    renderIssueSection(
                        section = state.criticalSection,
                        headerView = findViewById(R.id.headerBlockingSection),
                        containerView = findViewById(R.id.blockingIssuesContainer),
                        indicatorView = findViewById(R.id.blockingIndicator),
                    )
                    renderIssueSection(
                        section = state.warningSection,
                        headerView = findViewById(R.id.headerRecommendedSection),
                        containerView = findViewById(R.id.recommendedIssuesContainer),
                        indicatorView = findViewById(R.id.recommendedIndicator),
                    )
                    renderIssueSection(
                        section = state.informativeSection,
                        headerView = findViewById(R.id.headerInformativeSection),
                        containerView = findViewById(R.id.informativeIssuesContainer),
                        indicatorView = findViewById(R.id.informativeIndicator),
                    )
                }
            }
        }

        scope?.launch {
            // The auto-badge row is shown only while the latest emission is true.
            contract?.isAutoBadgeOptionVisible?.collect { isAutoBadgeOptionVisible ->
                findViewById<View>(R.id.autoBadgeContainer).visibility =
                    if (isAutoBadgeOptionVisible) View.VISIBLE else View.GONE
            }
        }

        scope?.launch {
            contract?.isAutoBadgeEnabledByUser?.collect { isAutoBadgeEnabledByUser ->
                val switch: Switch = findViewById(R.id.autoBadgeSwitch)
                // Assigning isChecked fires the listener set in setupAutoBadgeSwitch. A value
                // pushed by the contract is therefore also reported back through
                // onAutoBadgeToggled, so the assignment happens only when the value differs.
                if (switch.isChecked != isAutoBadgeEnabledByUser) {
                    switch.isChecked = isAutoBadgeEnabledByUser
                }
            }
        }

        scope?.launch {
            // Each emission opens a share with shareInfo serialized to JSON. Share clicks only
            // notify the contract, so sharing happens here, not in onOptionsItemSelected.
            contract?.shareInfo?.collect { shareInfo ->
                share("Health Check", shareInfo.toJsonString())
            }
        }
    }

    override fun onDestroy() {
        // The contract is cleared first, then the scope is cancelled, so no collector stays active
        // after destruction.
        contract?.onCleared()
        scope?.cancel()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // This adds the share action that onOptionsItemSelected matches by R.id.action_share.
        menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_share) {
            contract?.onShareClicked()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The listener forwards every checked change, whether from a user tap or from the collector
     * above, to onAutoBadgeToggled.
     */
    private fun setupAutoBadgeSwitch() = findViewById<Switch>(R.id.autoBadgeSwitch).run {
        setOnCheckedChangeListener { _, isChecked -> onAutoBadgeSwitchChanged(isChecked) }
    }

    private fun onAutoBadgeSwitchChanged(isChecked: Boolean) {
        contract?.onAutoBadgeToggled(isChecked)
    }

    /**
     * The section's rows are rebuilt from scratch on every state emission. For example, with 3
     * issues, isVisible true and expanded false, the header shows, 3 rows are added, the container
     * stays GONE and the indicator sits at 0°. With expanded true, the container shows and the
     * indicator turns to 180°.
     */
    private fun renderIssueSection(
        section: IssueSection,
        headerView: View,
        containerView: ViewGroup,
        indicatorView: View,
    ) {
        if (!section.isVisible) {
            headerView.visibility = View.GONE
            containerView.visibility = View.GONE
        } else {
            headerView.visibility = View.VISIBLE
        }
        // Clearing the container first keeps repeated emissions from stacking duplicate rows.
        containerView.removeAllViews()
        section.issues.map { issue -> createIssueRow(section, issue) }
            .forEach { containerView.addView(it) }

        // Expansion is not toggled locally: the contract receives the section type, and its next
        // state drives expanded and the indicator.
        headerView.setOnClickListener { onSectionHeaderClicked(section) }
        // A hidden section keeps its container hidden even when it is expanded.
        containerView.visibility = if (section.isVisible && section.expanded) View.VISIBLE else View.GONE
        // The indicator follows expanded even when the section is hidden, because it lives under
        // the hidden header.
        indicatorView.rotation = if (section.expanded) 180f else 0f
    }

    private fun onSectionHeaderClicked(section: IssueSection) {
        contract?.onClicked(section.type)
    }

    /**
     * Each row is horizontal: a weight-1 text column holding the bold title and the gray detail,
     * then a 24dp chevron. The whole row is clickable.
     */
    private fun createIssueRow(
        section: IssueSection,
        issue: SdkIssue,
    ): LinearLayout = LinearLayout(this).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            topMargin = 10.dpToPx()
        }
        setBackgroundResource(R.drawable.com_weldedor_drawable_background_rounded_white)
        isClickable = true
        isFocusable = true
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(16.dpToPx(), 16.dpToPx(), 16.dpToPx(), 16.dpToPx())

        addView(
            LinearLayout(context).apply {
                // A width of 0 with weight 1 lets the text column take whatever width the chevron
                // and its margin leave.
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f,
                )
                orientation = LinearLayout.VERTICAL
                addView(
                    TextView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                        )
                        text = issue.title
                        setTextColor(context.getColor(R.color.com_weldedor_color_on_background))
                        textSize = 16f
                        setTypeface(null, Typeface.BOLD)
                    },
                )
                addView(
                    TextView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                        ).apply {
                            topMargin = 4.dpToPx()
                        }
                        text = issue.detail
                        setTextColor(context.getColor(R.color.com_weldedor_color_light_gray))
                        textSize = 13f
                        // The detail is cut to two lines with a trailing ellipsis. The detail
                        // screen receives the full text.
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                    },
                )
            },
        )

        addView(
            ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(24.dpToPx(), 24.dpToPx()).apply {
                    marginStart = 16.dpToPx()
                }
                setImageResource(R.drawable.com_weldedor_drawable_chevron_right)
            },
        )
        // The click captures this row's issue and section, so each row opens its own detail.
        setOnClickListener { openIssueDetail(issue, section) }
    }

    private fun openIssueDetail(issue: SdkIssue, section: IssueSection) {
        // The detail screen receives the section's icon, the evidence converted to UI items, the
        // links built from pairs (first, second) in DocumentationLinkUI order, and the issue
        // severity.
        HealthCheckIssueDetailActivity.launch(
            this@HealthCheckActivity,
            issue.title,
            issue.detail,
            section.type.drawableId,
            issue.evidenceItems.map { it.toEvidenceItemUI() },
            issue.documentationLinks.map {
                DocumentationLinkUI(
                    it.first,
                    it.second,
                )
            },
            isLoomit,
            issue.severity,
        )
    }

    /**
     * The result is truncated toward zero. For example, at density 2.75, 16dp gives 44px and 10dp
     * gives 27.5, which becomes 27px.
     */
    private fun Int.dpToPx(): Int =
        (this * resources.displayMetrics.density).toInt()

    companion object {
        internal fun launch(context: Context, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) {
                "Creating SdkIntegrationActivity... isLoomit: $isLoomit"
            }
            val intent = Intent(context, HealthCheckActivity::class.java).apply {
                // This key must match the one read by getBooleanExtra in onCreate; otherwise
                // isLoomit falls back to false.
                putExtra("isLoomit", isLoomit)
            }
            context.startActivity(intent)
        }
    }
}
