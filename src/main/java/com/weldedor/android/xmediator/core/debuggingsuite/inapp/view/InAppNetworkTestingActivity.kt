/*
 * Shows the testable networks and lets the user start a test on one network or stop the running
 * test, each after a confirmation dialog. onCreate picks a view model and attaches the adapter to
 * the list. It then collects the view model's networks into the adapter and its navigation into
 * finish, both on a main-thread scope. Taps reach onNetworkClicked, which compares the tapped
 * position with the selected index from the last emission to choose the dialog. onDestroy detaches
 * the click listener and cancels the scope.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingContract
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NotInitializedInAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworkItemView
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworksListAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@Suppress("unused")
internal class InAppNetworkTestingActivity : Activity() {

    companion object {
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating InAppNetworkTestingActivity..." }

            val intent = Intent(context, InAppNetworkTestingActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * These fields stay null when the SDK check in onCreate fails, which is why every use goes
     * through safe calls.
     */
    private var viewModel: InAppNetworkTestingContract? = null
    private var scope: CoroutineScope? = null

    private var adapter: NetworksListAdapter? = null

    /**
     * This is the position of the selected network in the last emitted list, or -1 when none is
     * selected, in which case every tap opens the start dialog.
     */
    private var selectedIndex: Int = -1

    // region Activity lifecycle callbacks
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the check fails, nothing else is set up.
        if (!checkSdkInitializedOrFinish(this)) {
            return
        }

        setContentView(R.layout.com_weldedor_layout_activity_in_app_network_testing)
        configureActionBar(R.string.com_weldedor_string_in_app_testing)

        // This must run before setupNetworksList, which gives the ListView the adapter created
        // here.
        initViewModel()
        setupNetworksList()

        scope?.launch {
            viewModel?.networks?.collect {
                // For example, a list whose third entry is selected gives 2, so tapping row 2 then
                // offers to stop the test.
                selectedIndex = it.indexOfFirst { it.isSelected }
                adapter?.submitList(it)
            }
        }

        scope?.launch {
            // Any emission closes the screen, and its value is ignored.
            viewModel?.navigation?.collect { finish() }
        }
    }

    private fun initViewModel() {
        scope = CoroutineScope(Dispatchers.Main)

        // Outside the ad context environment, a view model built without any dependencies is used.
        viewModel = if (ServiceLocator.adContextEnvironment()) {
            InAppNetworkTestingViewModel(
                GetTestableNetworks(ServiceLocator.networkStatusLazy.value),
                ServiceLocator.getSelectedNetwork.value,
                SaveSelectedNetwork(ServiceLocator.selectedNetworkRepository),
                ClearSelectedNetwork(ServiceLocator.selectedNetworkRepository),
            )
        } else {
            NotInitializedInAppNetworkTestingViewModel()
        }

        adapter = NetworksListAdapter()
        adapter!!.onItemClickListener = onItemClick
    }

    private fun setupNetworksList() {
        findViewById<ListView>(R.id.networksList).apply {
            adapter = this@InAppNetworkTestingActivity.adapter
            // When the ListView recycles a row, the recycling is passed on to that row's image
            // view.
            setRecyclerListener { view -> (view as NetworkItemView).onViewRecycled() }
        }
    }

    override fun onDestroy() {
        // Clearing the listener drops the adapter's reference to this activity's method, and
        // cancelling the scope stops both collectors.
        adapter?.onItemClickListener = null
        scope?.cancel()

        super.onDestroy()
    }
    // end region

    // region Dialogs
    private fun showStartTestDialog(index: Int) {
        // The index is captured so that confirming selects that position in the view model.
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_start_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_start_test) { dialog, which ->
                onStartTestConfirmed(
                    index,
                    dialog,
                    which,
                )
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel, onCancelDialog)
            .show()
    }

    private fun showStopTestDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_stop_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_stop_test) { dialog, which ->
                onStopTestConfirmed(dialog, which)
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel, onIgnoreDialog)
            .show()
    }
    // end region

    // region Event handlers
    private fun onNetworkClicked(index: Int) {
        // A tap on the selected row offers to stop the test, and a tap on any other row offers to
        // start one on it.
        if (index == selectedIndex) {
            showStopTestDialog()
        } else {
            showStartTestDialog(index)
        }
    }
    // end region

    // region Dialog event handlers
    private fun onStartTestConfirmed(index: Int, dialog: DialogInterface, which: Int) {
        // Only the index is used here; the dialog and button arguments are ignored.
        viewModel?.onNetworkSelected(index)
    }

    private fun onStopTestConfirmed(dialog: DialogInterface, which: Int) {
        viewModel?.stopTest()
    }

    /**
     * Both negative buttons do nothing more than the dialog's own dismissal.
     */
    private val onIgnoreDialog = { _: DialogInterface, _: Int -> }
    private val onCancelDialog = { _: DialogInterface, _: Int -> }
    // end region

    // region Presentation events mapping
    private inline val onItemClick: (Int) -> Unit
        get() = ::onNetworkClicked
    // end region
}
