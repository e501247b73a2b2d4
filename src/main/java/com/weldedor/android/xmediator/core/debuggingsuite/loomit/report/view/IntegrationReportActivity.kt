/*
 * Shows the Loomit integration report as one row per network of every stored mediator. On create
 * it stops early if the SDK is not initialised. Otherwise it sets up the list, then, on a
 * main-thread coroutine, joins each mediator's network statuses with the names and logos saved
 * from the suite init. The coroutine's scope is cancelled on destroy.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.NetworkInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.adapter.IntegrationReportAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Loomit integration report: the networks of each mediator the suite init named, with their adapter status. */
internal class IntegrationReportActivity : Activity() {

    private var scope: CoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns false the activity stops here: scope stays null, and the cancel in
        // onDestroy does nothing.
        if (!checkSdkInitializedOrFinish(this)) return
        setContentView(R.layout.com_weldedor_layout_activity_integration_report_loomit)
        configureActionBar(R.string.com_weldedor_string_integration_report_label, true)

        val adapter = IntegrationReportAdapter()
        findViewById<RecyclerView>(R.id.integrationReportList).apply {
            layoutManager = LinearLayoutManager(this@IntegrationReportActivity)
            this.adapter = adapter
        }
        scope = CoroutineScope(Dispatchers.Main)
        scope?.launch {
            // Keyed by id, so each status finds its network in one lookup. A status whose id was
            // never saved falls back to the id as its name and has no logo.
            val networks = ServiceLocator.networkRepository.list().associateBy { it.id }
            val rows = ServiceLocator.mediationService.getList().flatMap { it.networks }.map { status ->
                val network = networks[status.id]
                // Any status other than Successful gives a row with null versions and the missing
                // adapter flag set. For example, an unsaved id x with a missing adapter becomes a
                // row named x, flagged, with no versions.
                val successful = status as? AdapterStatus.Successful
                NetworkInfoUI(
                    name = network?.name ?: status.id,
                    imageUrl = network?.imageUrl,
                    sdkVersion = successful?.sdkVersion,
                    adapterVersion = successful?.adapterVersion,
                    missingAdapter = successful == null,
                )
            }
            // Runs on the main dispatcher, so the list adapter is updated on the UI thread.
            adapter.updateData(rows)
        }
    }

    override fun onDestroy() {
        scope?.cancel()
        super.onDestroy()
    }

    companion object {
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating IntegrationReportActivity (Loomit)..." }
            context.startActivity(Intent(context, IntegrationReportActivity::class.java))
        }
    }
}
