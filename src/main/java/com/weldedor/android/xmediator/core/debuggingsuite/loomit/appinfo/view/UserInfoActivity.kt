/*
 * Shows the user's identifiers and debug settings and lets them be shared. Once the SDK check in
 * onCreate passes, the activity builds a UserInfoContract: a UserInfoViewModel wired to
 * ServiceLocator dependencies, or UserInfoNotInitialized. It then starts two main-thread
 * coroutines. One feeds userInfoUI into UiCollector to fill the layout, and the other feeds
 * shareUserInfo into ShareCollector. The share menu item calls onShareClicked on the contract.
 * onDestroy cancels the scope before clearing the contract. Callers start the screen through
 * launch, which carries the isLoomit flag as an extra.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain.GetUserInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation.UserInfoContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation.UserInfoNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation.UserInfoViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class UserInfoActivity : Activity() {

    /**
     * Stays null when the SDK check fails, so the ?. calls in the menu handler and onDestroy then
     * do nothing.
     */
    private var viewModel: UserInfoContract? = null
    /**
     * Main dispatcher, so both collectors touch views and start shares on the UI thread; created
     * only when setup proceeds.
     */
    private var scope: CoroutineScope? = null
    private var isLoomit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If this returns false, nothing below runs and viewModel and scope stay null.
        if (checkSdkInitializedOrFinish(this)) {
            scope = CoroutineScope(Dispatchers.Main)
            // Falls back to false for an Intent not built through launch, since launch is the only
            // place that puts this extra.
            isLoomit = intent.getBooleanExtra(KEY_IS_LOOMIT, false)
            // Must come before the collectors start, because UiCollector finds its TextViews in
            // this layout.
            setContentView(R.layout.com_weldedor_layout_activity_user_info)
            configureActionBar(R.string.com_weldedor_string_user_info_label, isLoomit)
            // Without an initialized SDK a placeholder contract is used instead of the view model.
            viewModel = if (ServiceLocator.adContextEnvironment()) {
                UserInfoViewModel(
                    GetUserInfo(
                        context = ServiceLocator.requireApplication(),
                        debuggingSuiteRepository = ServiceLocator.debugLazy.value,
                        xIfaProvider = ServiceLocator.installIdStore,
                        consentRepository = ServiceLocator.mediationNetworkApi.value,
                        testDeviceSettingsRepository = ServiceLocator.testDeviceRepository,
                    )
                )
            } else {
                UserInfoNotInitialized()
            }
            // Each flow gets its own coroutine because collect suspends for as long as the flow
            // runs. In a single coroutine, the second flow would wait on the first.
            scope?.launch { collectUserInfoUi() }
            scope?.launch { collectShareUserInfo() }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        return true
    }

    override fun onDestroy() {
        // The scope is cancelled first, so no collector writes to views or shares after the
        // contract's onCleared runs.
        scope?.cancel()
        viewModel?.onCleared()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_share) {
            // Returns true even when viewModel is null, so the share item is still treated as
            // handled.
            viewModel?.onShareClicked()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private suspend fun collectUserInfoUi() {
        viewModel?.userInfoUI?.collect(UiCollector(this))
    }

    private suspend fun collectShareUserInfo() {
        viewModel?.shareUserInfo?.collect(ShareCollector(this))
    }

    companion object {

        private const val KEY_IS_LOOMIT = "isLoomit"

        /**
         * Stores isLoomit under the same key onCreate reads, where it then drives
         * configureActionBar.
         */
        fun launch(context: Context, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating UserInfoActivity... isLoomit: $isLoomit" }
            Intent(context, UserInfoActivity::class.java).apply {
                putExtra(KEY_IS_LOOMIT, isLoomit)
                context.startActivity(this)
            }
        }
    }
}
