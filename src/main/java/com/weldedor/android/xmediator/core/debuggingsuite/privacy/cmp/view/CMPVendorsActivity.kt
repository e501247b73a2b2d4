/*
 * Shows mediation networks grouped by CMP consent status as one scrolling list. onCreate checks
 * that the SDK is initialized, builds a view model over a GetNetworksConsent use case wired from
 * ServiceLocator, and then collects its networksConsent flow on a main-thread coroutine scope.
 * Each Success emission appends subtitle and vendor rows to the single LinearLayout held by the
 * binding, without clearing earlier rows; NotAvailable adds nothing. onDestroy clears the view
 * model and then cancels the scope, and the companion's launch passes the isLoomit flag through
 * the intent.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworkConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Activity listing the networks by CMP consent status (unsupported, TCF/AC not granted
 * and granted), for debugging consent.
 */
internal class CMPVendorsActivity : Activity() {

    /**
     * These stay null when the SDK check fails, so onDestroy reaches them only through safe calls.
     */
    private var viewModel: CMPVendorsViewModel? = null
    private var scope: CoroutineScope? = null
    private var binding: CMPVendorsActivityBinding? = null

    /**
     * Read from the "isLoomit" extra, defaulting to false, and used only to configure the action
     * bar.
     */
    private var loomit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout, view model, scope and binding are set up only when this check returns true.
        if (checkSdkInitializedOrFinish(this)) {
            loomit = intent.getBooleanExtra("isLoomit", false)
            // The layout must be set before CMPVendorsActivityBinding.bind runs, because bind
            // finds networks_consent_list by id.
            setContentView(R.layout.com_weldedor_layout_activity_cmp_vendors)
            configureActionBar(R.string.com_weldedor_string_vendors_list, loomit)
            viewModel = CMPVendorsViewModel(
                consentUseCase = GetNetworksConsent(
                    NetworksConsentService(
                        ServiceLocator.debugLazy.value,
                        ServiceLocator.x3mNetworkRepository,
                        ServiceLocator.networkRepository,
                        ServiceLocator.consentStateStore.value
                    )
                )
            )
            // Main dispatcher, so the inflation and addView calls inside the collector run on the
            // UI thread.
            scope = CoroutineScope(Dispatchers.Main)
            binding = CMPVendorsActivityBinding.bind(this)
            scope?.launch {
                // Groups are appended in a fixed order: unsupported, TCF not granted, AC not
                // granted, TCF granted, AC granted. The first three pass isError = true.
                viewModel?.networksConsent?.collect { consent ->
                    when (consent) {
                        NetworksConsent.NotAvailable -> Unit
                        is NetworksConsent.Success -> {
                            // An empty group adds neither its subtitle nor any rows, so only
                            // groups with networks appear.
                            if (consent.unavailableNetworks.isNotEmpty()) {
                                binding?.networksConsentList?.let { addSubtitle(it, R.string.com_weldedor_string_unsupported) }
                                consent.unavailableNetworks.forEach { vendor ->
                                    binding?.networksConsentList?.let { addVendorRow(it, vendor, true) }
                                }
                            }
                            if (consent.tcfNotGrantedNetworks.isNotEmpty()) {
                                binding?.networksConsentList?.let { addSubtitle(it, R.string.com_weldedor_string_tcf_not_granted) }
                                consent.tcfNotGrantedNetworks.forEach { vendor ->
                                    binding?.networksConsentList?.let { addVendorRow(it, vendor, true) }
                                }
                            }
                            if (consent.acNotGrantedNetworks.isNotEmpty()) {
                                binding?.networksConsentList?.let { addSubtitle(it, R.string.com_weldedor_string_ac_not_granted) }
                                consent.acNotGrantedNetworks.forEach { vendor ->
                                    binding?.networksConsentList?.let { addVendorRow(it, vendor, true) }
                                }
                            }
                            if (consent.tcfGrantedNetworks.isNotEmpty()) {
                                binding?.networksConsentList?.let { addSubtitle(it, R.string.com_weldedor_string_tcf_granted) }
                                consent.tcfGrantedNetworks.forEach { vendor ->
                                    binding?.networksConsentList?.let { addVendorRow(it, vendor, false) }
                                }
                            }
                            if (consent.acGrantedNetworks.isNotEmpty()) {
                                binding?.networksConsentList?.let { addSubtitle(it, R.string.com_weldedor_string_ac_granted) }
                                consent.acGrantedNetworks.forEach { vendor ->
                                    binding?.networksConsentList?.let { addVendorRow(it, vendor, false) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates one vendor row with attachToRoot = false and adds it at the end of container. The
     * name is drawn in red when isError is true and in the on-background color otherwise.
     */
    fun addVendorRow(container: LinearLayout, consent: NetworkConsent, isError: Boolean) {
        val vendorView = LayoutInflater.from(this).inflate(R.layout.com_weldedor_list_item_cmp_vendor, container, false)
        val nameView = vendorView.findViewById<TextView>(R.id.name)
        nameView.text = consent.name
        nameView.setTextColor(
            ContextCompat.getColor(
                vendorView.context,
                if (isError) R.color.com_weldedor_color_x3m_red else R.color.com_weldedor_color_on_background
            )
        )

        val idView = vendorView.findViewById<TextView>(R.id.vendorId)
        // A vendor with a vendorId shows it through the vendor id format string. A null vendorId
        // sets the id line to GONE, so it takes no space in the row.
        consent.vendorId?.let { vendorId ->
            idView.visibility = View.VISIBLE
            idView.text = container.context.getString(R.string.com_weldedor_string_vendor_id, vendorId.toString())
        } ?: kotlin.run {
            idView.visibility = View.GONE
        }
        container.addView(vendorView)
    }

    private fun addSubtitle(layout: LinearLayout, @StringRes stringId: Int) {
        // The cast requires the subtitle layout's root to be a TextView. Inflating with
        // attachToRoot = false keeps the parent's layout params, and the explicit addView then
        // places it after the rows added so far.
        val view = LayoutInflater.from(this).inflate(R.layout.com_weldedor_list_item_cpm_list_subtitle, layout, false) as TextView
        view.text = getString(stringId)
        layout.addView(view)
    }

    /**
     * The view model is cleared before the scope is cancelled; both calls are skipped when
     * onCreate returned early.
     */
    override fun onDestroy() {
        viewModel?.onCleared()
        scope?.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // The action bar's Up item closes this screen instead of navigating elsewhere.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    /**
     * Holds the one container view that the collector writes into.
     */
    class CMPVendorsActivityBinding private constructor(val networksConsentList: LinearLayout) {
        companion object {
            fun bind(activity: CMPVendorsActivity): CMPVendorsActivityBinding =
                CMPVendorsActivityBinding(activity.findViewById(R.id.networks_consent_list))
        }
    }

    companion object {
        private fun creationMessage(): String = "Creating CMPVendorsActivity..."

        /**
         * Logs the creation message, then starts the activity with the isLoomit extra that
         * onCreate reads.
         */
        fun launch(context: Context, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) { creationMessage() }

            val intent = Intent(context, CMPVendorsActivity::class.java).apply {
                putExtra("isLoomit", isLoomit)
            }
            context.startActivity(intent)
        }
    }
}
