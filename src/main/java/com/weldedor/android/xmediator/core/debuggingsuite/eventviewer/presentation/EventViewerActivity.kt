/*
 * Shows the newest event of each placement in a list, updating whenever the view model emits new
 * events. onCreate stops early unless the SDK is initialized. Otherwise setupFields builds the
 * view model, two coroutine scopes and the adapter, and setupListView then attaches that adapter
 * to the ListView. App foreground and background changes control a shared ticker flow: rows
 * collect it in the background scope, and leaving the foreground cancels those collectors.
 * onDestroy clears the view model and cancels both scopes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.EventViewerAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.ViewerEventView
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventViewerDetailActivity
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventMapper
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal class EventViewerActivity : Activity() {
    companion object {
        /**
         * Read in onCreate with a default of false, then passed to the action bar setup and to the
         * detail screen.
         */
        const val EXTRA_IS_LOOMIT = "isLoomit"
        fun launch(context: Context, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating EventViewerActivity... isLoomit: $isLoomit" }
            Intent(context, EventViewerActivity::class.java).apply {
                putExtra(EXTRA_IS_LOOMIT, isLoomit)
                context.startActivity(this)
            }
        }
    }

    private var binding: EventViewerActivityBinding? = null
    private var viewModel: EventViewerViewModel? = null
    private var mainScope: CoroutineScope? = null
    private var backgroundScope: CoroutineScope? = null
    private var adapter: EventViewerAdapter? = null
    private var visibilityMonitor: LifecycleFlowProvider? = null
    private var tickerFlow: Flow<Unit>? = null
    private var isLoomit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When this check fails, every field stays null, so the safe calls in onDestroy do
        // nothing.
        if (checkSdkInitializedOrFinish(this)) {
            isLoomit = intent.getBooleanExtra(EXTRA_IS_LOOMIT, false)
            setContentView(R.layout.com_weldedor_layout_activity_event_viewer)
            configureActionBar(
                titleTextId = R.string.com_weldedor_string_event_viewer,
                isLoomit = isLoomit
            )
            // Must run before setupListView, because setupListView reads the adapter created here;
            // in the other order the list would get a null adapter.
            setupFields()
            setupListView()
            // Each emission replaces the adapter's data; the collection ends when mainScope is
            // cancelled in onDestroy.
            mainScope?.launch {
                viewModel?.latestEvents?.collect {
                    adapter?.updateData(it)
                }
            }
        }
    }

    override fun onDestroy() {
        viewModel?.onCleared()
        mainScope?.cancel()
        backgroundScope?.cancel()
        super.onDestroy()
    }

    private fun setupListView() {
        binding = EventViewerActivityBinding.bind(this).apply {
            eventsList.adapter = adapter
            // Only rows that are ViewerEventView are told they were recycled; other views are
            // ignored.
            eventsList.setRecyclerListener { view: View -> (view as? ViewerEventView)?.onViewRecycled() }
        }
    }

    private fun setupFields() {
        // The casts throw ClassCastException if the service locator holds some other
        // implementation.
        viewModel = EventViewerViewModel(
            GetLatestEvents(
                ServiceLocator.eventViewerLazy.value as InMemoryEventViewerRepository,
                ServiceLocator.placementRepository,
            ),
            viewerEventMapper = ViewerEventMapper(
                ServiceLocator.mediationNetworkMappingLazy.value as MediationNetworkMappingService
            )
        )
        mainScope = CoroutineScope(DispatcherHolder().context.value)
        // This second scope exists so that cancelling its children stops only the tick collectors,
        // not the event collection in mainScope. The local val lets the adapter lambda capture it
        // as non-null.
        val collectorScope = CoroutineScope(DispatcherHolder().context.value)
        backgroundScope = collectorScope
        visibilityMonitor = LifecycleFlowProvider()
        mainScope?.launch {
            visibilityMonitor?.lifecycleFlow?.collect { event ->
                when (event) {
                    ForegroundState.Foreground -> {
                        // Restart the refresh ticker when the app comes back to the foreground
                        tickerFlow = tickerFlow(500.milliseconds)
                        adapter?.notifyDataSetChanged()
                    }

                    else -> backgroundScope?.coroutineContext?.cancelChildren()
                }
            }
        }

        adapter = EventViewerAdapter(
            subscribeToTicks = { updateCallback ->
                collectorScope.launch {
                    // tickerFlow is read when the coroutine starts; until the first Foreground
                    // event it is null, so the coroutine finishes at once without calling
                    // updateCallback.
                    tickerFlow?.collect { updateCallback() }
                }
            },
            onEventClickListener = ::openDetail
        )
    }

    /**
     * bind throws NullPointerException if the layout has no eventsList view.
     */
    private class EventViewerActivityBinding private constructor(val eventsList: ListView) {
        companion object {
            fun bind(activity: EventViewerActivity) = EventViewerActivityBinding(
                eventsList = activity.findViewById(R.id.eventsList)!!
            )
        }
    }

    /**
     * Opens the detail screen for the clicked item's placement, passing on this screen's isLoomit
     * flag.
     */
    private fun openDetail(ui: ViewerEventUI) {
        EventViewerDetailActivity.launch(this@EventViewerActivity, placementId = ui.placementId, isLoomit = isLoomit)
    }
}
