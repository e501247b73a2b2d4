/*
 * Shows the detail list of events for one placement, opened through launch() with a placement id
 * and a flag passed on to the action bar setup. onCreate builds a view model from service locator
 * dependencies, then starts three collectors in activityScope: app visibility, event lists for the
 * adapter, and share payloads that open a chooser. The share menu action only calls the view
 * model, and the chooser opens when shareInfo emits. onDestroy clears the view model and cancels
 * both scopes, which stops every collector.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.ViewerEventView
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter.EventViewerDetailAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.tickerFlow
import com.weldedor.android.xmediator.core.internal.ForegroundState
import com.weldedor.android.xmediator.core.internal.DispatcherHolder
import com.weldedor.android.xmediator.core.internal.LifecycleFlowProvider
import com.weldedor.android.xmediator.core.internal.MediationNetworkMappingService
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class EventViewerDetailActivity : Activity() {
    companion object {
        const val EXTRA_PLACEMENT_ID = "weldedor-param-placement-id"
        const val EXTRA_IS_LOOMIT = "isLoomit"

        /**
         * Both extras written here are the ones onCreate reads back, so launching without this
         * helper leaves the placement id missing.
         */
        fun launch(
            context: Context,
            placementId: String,
            isLoomit: Boolean,
        ) {
            XMediatorLogger.info(Category.debuggingSuite) {
                "Creating EventViewerDetailActivity... isLoomit: $isLoomit"
            }
            val intent = Intent(context, EventViewerDetailActivity::class.java)
                .putExtra(EXTRA_PLACEMENT_ID, placementId)
                .putExtra(EXTRA_IS_LOOMIT, isLoomit)

            context.startActivity(intent)
        }

        /**
         * The safe cast lets the ListView recycler listener ignore rows that are not
         * ViewerEventView instead of throwing.
         */
        private fun recycleEventView(view: View) = (view as? ViewerEventView)?.onViewRecycled()
    }

    /**
     * These stay null when the SDK check fails, and every later use goes through ?., so menu,
     * share and destroy calls then do nothing.
     */
    private var viewModel: EventViewerDetailViewModel? = null
    private var binding: EventViewerDetailActivityBinding? = null
    private var activityScope: CoroutineScope? = null
    private var tickerScope: CoroutineScope? = null
    private var adapter: EventViewerDetailAdapter? = null
    private var appVisibility: LifecycleFlowProvider? = null
    private var isLoomit: Boolean = false

    @Suppress("LongMethod")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All setup runs only when this check returns true; otherwise the activity keeps its empty
        // fields.
        if (checkSdkInitializedOrFinish(this)) {
            // A missing extra reads as false.
            isLoomit = intent.getBooleanExtra(EXTRA_IS_LOOMIT, false)

            setContentView(R.layout.com_weldedor_layout_activity_event_viewer_detail)
            configureActionBar(this, R.string.com_weldedor_string_event_viewer, isLoomit)

            // Two separate scopes let the Background branch cancel children of tickerScope without
            // stopping the collectors launched in activityScope.
            activityScope = CoroutineScope(DispatcherHolder().context.value)
            tickerScope = CoroutineScope(DispatcherHolder().context.value)
            appVisibility = LifecycleFlowProvider()
            // The !! throws if the intent has no placement id, which launch() always supplies.
            val placementId = intent.getStringExtra(EXTRA_PLACEMENT_ID)!!
            // This cast throws ClassCastException if the service locator holds any other
            // repository implementation.
            val getPlacementDetails = GetPlacementDetails(
                ServiceLocator.eventViewerLazy.value as InMemoryEventViewerRepository,
                ServiceLocator.placementRepository,
            )
            val eventViewerDetailMapper = ViewerEventMapper(ServiceLocator.mediationNetworkMappingLazy.value)
            viewModel = EventViewerDetailViewModel(placementId, getPlacementDetails, mapper = eventViewerDetailMapper)
            adapter = EventViewerDetailAdapter()

            activityScope?.launch {
                appVisibility?.lifecycleFlow?.collect {
                    onAppVisibilityChanged(it)
                }
            }

            // Runs after the adapter is created on the line above, so the list is bound to a
            // non-null adapter before events arrive.
            setupEventsList()

            activityScope?.launch {
                viewModel?.events?.collect {
                    // Each emission replaces the adapter's data with that emission's detailEvents.
                    adapter?.updateData(it.detailEvents)
                }
            }
            activityScope?.launch {
                viewModel?.shareInfo?.collect { shareInfo ->
                    val shareIntent = Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, shareInfo.toString())
                    // A null title leaves the chooser with its default title.
                    startActivity(Intent.createChooser(shareIntent, null))
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        // Returning true makes the inflated share menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.action_share -> {
                viewModel?.onShareClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onDestroy() {
        // Clearing the view model comes before cancelling the scopes, and cancelling them stops
        // the collectors so no updates reach the destroyed activity.
        viewModel?.onCleared()
        activityScope?.cancel()
        tickerScope?.cancel()
        super.onDestroy()
    }

    private fun setupEventsList() {
        // Must run after setContentView, since it looks up the list in the inflated layout.
        binding = EventViewerDetailActivityBinding.bind(this)
        binding?.eventsList?.adapter = adapter
        binding?.eventsList?.setRecyclerListener { recycleEventView(it) }
    }

    /**
     * Foreground forces the list to redraw its rows; Background stops the ticker work.
     */
    private fun onAppVisibilityChanged(adStateEvent: ForegroundState) =
        when (adStateEvent) {
            ForegroundState.Foreground -> {
                tickerFlow(500.milliseconds)
                adapter?.notifyDataSetChanged()
            }
            // cancelChildren, unlike cancel, leaves tickerScope active so it can be reused after a
            // later return to the foreground.
            ForegroundState.Background -> tickerScope?.coroutineContext?.cancelChildren()
        }

    /**
     * Holds views looked up once; the private constructor means only bind creates it.
     */
    class EventViewerDetailActivityBinding private constructor(
        val eventsList: ListView,
    ) {
        companion object {
            fun bind(activity: EventViewerDetailActivity) =
                EventViewerDetailActivityBinding(
                    eventsList = activity.findViewById(R.id.eventsList),
                )
        }
    }
}
