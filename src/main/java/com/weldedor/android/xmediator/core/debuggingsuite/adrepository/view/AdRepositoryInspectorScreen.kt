/*
 * Full-screen vertical view laid over an activity to inspect the ad repository, listing a
 * general-info section above one row per configuration in a single RecyclerView. Its work follows
 * window attachment: attaching makes a coroutine scope, has the view model load and auto-refresh,
 * and feeds its two flows into the adapters; detaching cancels the scope and clears the view
 * model. Row buttons go to the view model to pop, edit, show or share metrics for an ad type.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.presentation.AdRepositoryInspectorViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.adapter.AdRepositoryGeneralAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.adapter.AdRepositoryInspectorAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.internal.AdFormats
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import com.weldedor.android.xmediator.core.internal.DispatcherProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class AdRepositoryInspectorScreen(private val activity: Activity) : LinearLayout(activity) {

    private val viewModel: AdRepositoryInspectorViewModel = ServiceLocator.getAdRepositoryViewModel()
    private val inspectorAdapter = AdRepositoryInspectorAdapter()
    private val generalAdapter = AdRepositoryGeneralAdapter()
    /**
     * Non-null only while attached; a new scope is made on each attach since a cancelled one
     * cannot run new coroutines.
     */
    private var coroutineScope: CoroutineScope? = null

    /**
     * Looked up on each access, so they work only after the layout is inflated in init.
     */
    private val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
    private val toolbar: LoomitToolbar get() = findViewById(R.id.toolbar)

    init {
        orientation = VERTICAL
        // Clickable so touches are consumed here instead of reaching the activity content
        // underneath.
        isClickable = true
        fitsSystemWindows = true

        inflate(context, R.layout.com_weldedor_layout_ad_repository_inspector, this)

        setBackgroundColor(context.getColor(R.color.com_weldedor_color_ad_repository_screen_background))

        setupToolbar()
        recyclerView.layoutManager = LinearLayoutManager(context)
        // No item animator, so list updates show without change animations.
        recyclerView.itemAnimator = null
        // generalAdapter comes first, so its section sits above the configuration rows.
        recyclerView.adapter = ConcatAdapter(generalAdapter, inspectorAdapter)

        bindClickListeners()
    }

    private fun setupToolbar() {
        // Removing the screen detaches it, which runs the cleanup in onDetachedFromWindow.
        toolbar.setNavigationAction { removeFromParent(this) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        coroutineScope = CoroutineScope(DispatcherProvider().mainContext.value)

        viewModel.loadData()
        viewModel.startAutoRefresh()

        // Each collect keeps suspending while its flow emits, so the two flows need separate
        // coroutines to run side by side.
        coroutineScope?.launch {
            viewModel.configurations.collect { configs ->
                inspectorAdapter.submitList(configs)
            }
        }

        coroutineScope?.launch {
            viewModel.generalInfo.collect { info ->
                generalAdapter.submitInfo(info)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Stops both collectors before the view model is cleared; nulling the field lets the next
        // attach start fresh.
        coroutineScope?.cancel()
        coroutineScope = null
        viewModel.onCleared()
        super.onDetachedFromWindow()
    }

    private fun bindClickListeners() {
        inspectorAdapter.onPopClick = { info ->
            viewModel.popCache(info.type)
        }
        inspectorAdapter.onEditClick = { info ->
            showEditDialog(info)
        }
        inspectorAdapter.onShowClick = { info ->
            viewModel.showAd(activity, info.type)
        }
        // With no metrics JSON for the type, return@share leaves only this lambda and nothing is
        // shared.
        inspectorAdapter.onShareClick = share@{ info ->
            val json = viewModel.metricsSummaryJson(info.type) ?: return@share
            activity.share("Smart Buffer metrics", json)
        }
    }

    private fun showEditDialog(info: ConfigInfo) {
        val dialogView = inflate(context, R.layout.com_weldedor_layout_ad_repository_edit_dialog, null)
        val label = dialogView.findViewById<TextView>(R.id.editDialogLabel)
        val ecpmInput = dialogView.findViewById<EditText>(R.id.ecpmInput)
        val priorityInput = dialogView.findViewById<EditText>(R.id.priorityInput)

        label.text = "Edit eCPM and Priority for ${AdFormats.describe(info.type)}"

        AlertDialog.Builder(context)
            .setTitle("Edit Ad")
            .setView(dialogView)
            .setPositiveButton("Apply") { _, _ ->
                val newEcpm = ecpmInput.text.toString().toFloatOrNull()
                val newPriority = priorityInput.text.toString().toIntOrNull()
                // Both fields must parse; for example "1.5" and "3" call popEditAd with 1.5f and
                // 3, while a blank or "abc" in either opens an error dialog and changes nothing.
                if (newEcpm != null && newPriority != null) {
                    viewModel.popEditAd(info.type, newEcpm, newPriority)
                } else {
                    AlertDialog.Builder(context)
                        .setTitle("Invalid Input")
                        .setMessage("Please enter valid numbers for eCPM and Priority")
                        .setPositiveButton("OK", null)
                        .show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    companion object {
        fun showIn(activity: Activity) {
            val screen = AdRepositoryInspectorScreen(activity)
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // addContentView lays the screen over the existing content, filling it both ways;
            // attaching starts loading through onAttachedToWindow.
            activity.addContentView(screen, layoutParams)
        }

        /**
         * The safe cast makes this a no-op when the screen has no ViewGroup parent, such as when
         * it was already removed.
         */
        private fun removeFromParent(screen: AdRepositoryInspectorScreen) {
            (screen.parent as? ViewGroup)?.removeView(screen)
        }
    }
}
