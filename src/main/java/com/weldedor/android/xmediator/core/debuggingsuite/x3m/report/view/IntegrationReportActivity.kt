/*
 * Shows a report of ad network adapter integrations, split into adapters that were found and ones
 * that are missing, and lets the user share that report as JSON. When the SDK check passes,
 * onCreate picks a contract: a view model backed by GetNetworksInfo in an ad context environment,
 * otherwise a not-initialized variant. It then starts two main-thread coroutines. One collects
 * shareInfo into the share helper. The other collects networkInfo and switches the layout between
 * an error message and the two adapter lists. The share menu item and onDestroy reach the same
 * contract, so all three paths rely on the setup done in onCreate.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action.GetNetworksInfo
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.IntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.X3MIntegrationReportNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.X3MIntegrationReportViewModel
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class IntegrationReportActivity : Activity() {

    /**
     * Both stay null when checkSdkInitializedOrFinish returns false, which is why every later use
     * goes through a safe call; in that case the menu share action and the cleanup in onDestroy
     * simply do nothing.
     */
    private var contract: IntegrationReportContract? = null
    private var scope: CoroutineScope? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout, contract and collectors are only set up when the check returns true, so no view
        // lookup below runs without the layout in place.
        if (checkSdkInitializedOrFinish(this)) {
            // The Main dispatcher lets the collectors below touch views directly; this activity
            // owns the scope and cancels it in onDestroy.
            scope = CoroutineScope(Dispatchers.Main)
            setContentView(com.drabenex.xmediator.core.R.layout.com_weldedor_layout_activity_integration_report_x3m)
            // The choice is made once per creation and not revisited while the activity lives.
            contract = if (ServiceLocator.adContextEnvironment()) {
                X3MIntegrationReportViewModel(
                    GetNetworksInfo(
                        ServiceLocator.debugLazy.value,
                        ServiceLocator.networkStatusLazy.value
                    )
                )
            } else {
                X3MIntegrationReportNotInitialized()
            }

            configureActionBar(
                activity = this,
                titleIdRes = com.drabenex.xmediator.core.R.string.com_weldedor_string_integration_report_label
            )

            // Each value emitted on shareInfo opens a share with the title "Integration report"
            // and the value serialized by toJsonString, so every tap that leads to an emission
            // produces a separate share.
            scope?.launch {
                contract?.shareInfo?.collect { information ->
                    this@IntegrationReportActivity.share(
                        "Integration report",
                        information.toJsonString()
                    )
                }
            }

            scope?.launch {
                // Failed and SdkNotInitialized take the same steps, hiding the missing-adapters
                // section and showing the error text, and differ only in the message string.
                contract?.networkInfo?.collect { status ->
                    when (status) {
                        NetworkInfo.Failed -> {
                            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
                            findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
                                visibility = View.VISIBLE
                                text = getString(R.string.com_weldedor_string_sdk_integrations_init_failed)
                            }
                        }
                        NetworkInfo.SdkNotInitialized -> {
                            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
                            findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
                                visibility = View.VISIBLE
                                text = getString(R.string.com_weldedor_string_sdk_integrations_missing_init)
                            }
                        }
                        is NetworkInfo.Success -> {
                            // When hasNoAdapters reports true, the lists are never built and the
                            // empty-integrations message is shown the same way as an error state.
                            if (status.hasNoAdapters()) {
                                findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
                                findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
                                    visibility = View.VISIBLE
                                    text = getString(R.string.com_weldedor_string_sdk_integrations_empty)
                                }
                            } else {
                                // Found adapters are added before missing ones; both helpers
                                // append rows to their containers rather than replacing existing
                                // ones.
                                showSuccessAdapters(status.successAdapters)
                                showMissingAdapters(status.missingAdapters)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returning true makes the inflated share menu visible in the action bar.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(com.drabenex.xmediator.core.R.menu.com_weldedor_menu_share, menu)
        return true
    }

    /**
     * The scope is cancelled before the contract is cleared, so no collector keeps running against
     * a cleared contract.
     */
    override fun onDestroy() {
        scope?.cancel()
        contract?.onCleared()
        super.onDestroy()
    }

    /**
     * Only the share item is consumed here; any other item falls through to the default handling
     * and its result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                contract?.onShareClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {

        /**
         * These helpers build log text and are internal, so they can be reached from elsewhere in
         * the module without an activity instance.
         */
        internal fun creatingMessage(): String {
            return "Creating IntegrationReportActivity..."
        }

        internal fun describeSuccess(status: NetworkStatus.Successful): String {
            // For example, a status named "Foo" with adapterVersion "1.2" yields "Found Foo
            // adapter version 1.2"; sdkVersion is not included.
            return "Found ${status.name} adapter version ${status.adapterVersion}"
        }

        internal fun describeMissing(status: NetworkStatus.MissingAdapter): String {
            return "Missing adapter for ${status.name}"
        }

        /**
         * The creation message is logged lazily through the lambda before the activity is started
         * from the given context.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { creatingMessage() }
            val intent = Intent(context, IntegrationReportActivity::class.java)
            context.startActivity(intent)
        }
    }

    private fun showSuccessAdapters(successAdapters: List<NetworkStatus.Successful>) {
        val rootView: LinearLayout = findViewById(R.id.sdk_integrations)
        // An empty list shows the empty-integrations message; a non-empty one hides the error text
        // in case an earlier state made it visible.
        if (successAdapters.isEmpty()) {
            findViewById<TextView>(R.id.sdk_integrations_error_message)
                .apply {
                    visibility = View.VISIBLE
                    text = resources.getText(R.string.com_weldedor_string_sdk_integrations_empty)
                }
        } else {
            findViewById<TextView>(R.id.sdk_integrations_error_message).visibility = View.GONE
        }
        successAdapters.forEach { status ->
            XMediatorLogger.debug(Category.debuggingSuite) { describeSuccess(status) }

            // The row is inflated with rootView as parent so it gets that container's layout
            // params, but it is not attached until the addView call below.
            val listItem: View =
                LayoutInflater.from(this)
                    .inflate(R.layout.com_weldedor_layout_list_item_success_partner, rootView, false)
            with(listItem) {
                findViewById<TextView>(R.id.tv_network_name).text = status.name
                findViewById<TextView>(R.id.tv_sdk_version).text = status.sdkVersion
                findViewById<TextView>(R.id.tv_adapter_version).text = status.adapterVersion
                // The network image is chosen from the network name alone, the same way as for
                // missing-adapter rows.
                findViewById<RemoteImageView>(R.id.iv_network_image).setNetworkImageUrlByName(status.name)
            }
            rootView.addView(listItem)
        }
    }

    private fun showMissingAdapters(missingAdapters: List<NetworkStatus.MissingAdapter>) {
        val rootView: LinearLayout = findViewById(R.id.adapter_missing_integrations)
        // The whole missing-adapters section is shown only when at least one adapter is missing,
        // so an empty list leaves nothing of that section on screen.
        if (missingAdapters.isEmpty()) {
            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
        } else {
            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.VISIBLE
        }
        missingAdapters.forEach { status ->
            XMediatorLogger.debug(Category.debuggingSuite) { describeMissing(status) }

            val listItem: View =
                LayoutInflater.from(this)
                    .inflate(R.layout.com_weldedor_layout_list_item_missing_partner, rootView, false)
            with(listItem) {
                findViewById<TextView>(R.id.tv_network_name).text = status.name
                // Each missing row shows the error carried by its status in place of version
                // numbers.
                findViewById<TextView>(R.id.tv_adapter_error).text = status.error
                findViewById<RemoteImageView>(R.id.iv_network_image).setNetworkImageUrlByName(status.name)
            }

            rootView.addView(listItem)
        }
    }
}
