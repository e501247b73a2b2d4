/*
 * Shows privacy state on one screen. The IAB values are read synchronously from the consent state
 * store at create time, then the consent the app set is loaded on a main-thread coroutine. The
 * isLoomit extra is passed to the action bar setup and on to the vendors list. The coroutine scope
 * lives from create to destroy.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view.CMPVendorsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** The consent the host app set and the IAB strings of its CMP; opens the vendors list. */
internal class PrivacySettingsActivity : Activity() {

    private var scope: CoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An uninitialised SDK stops create here, before any view or coroutine exists.
        if (!checkSdkInitializedOrFinish(this)) return
        // A missing extra counts as false.
        val isLoomit = intent.getBooleanExtra(KEY_IS_LOOMIT, false)
        setContentView(R.layout.com_weldedor_layout_activity_privacy_settings)
        configureActionBar(R.string.com_weldedor_string_privacy_settings, isLoomit)
        findViewById<TextView>(R.id.buttonVendorsList).setOnClickListener { CMPVendorsActivity.launch(this, isLoomit) }

        val iab = ServiceLocator.consentStateStore.value
        // One line per value, with N/D for null. A gdprApplies below zero also shows as N/D, so -1
        // gives "gdprApplies: N/D" while 1 gives "gdprApplies: 1".
        findViewById<TextView>(R.id.iabStrings).text = listOf(
            "gdprApplies" to iab.gdprApplies.get().takeIf { it >= 0 },
            "TC string" to iab.tcString.get(),
            "AC string" to iab.addtlConsent.get(),
            "US privacy" to iab.usPrivacy.get(),
            "GPP string" to iab.gppString.get(),
            "GPP section ids" to iab.gppSectionId.get(),
        ).joinToString("\n") { (label, value) -> "$label: ${value ?: "N/D"}" }

        scope = CoroutineScope(Dispatchers.Main)
        scope?.launch {
            // Suspends on the main dispatcher, so the text view is set on the UI thread once
            // consent arrives; null fields show as N/D.
            val consent = ServiceLocator.mediationNetworkApi.value.loadConsentInformation()
            findViewById<TextView>(R.id.consentInformation).text =
                "Has user consent: ${consent.hasUserConsent ?: "N/D"}\n" +
                    "Do not sell: ${consent.doNotSell ?: "N/D"}\n" +
                    "Child directed: ${consent.isChildDirected ?: "N/D"}"
        }
    }

    override fun onDestroy() {
        // Cancelling stops a pending consent load from writing to the views of a destroyed
        // activity.
        scope?.cancel()
        super.onDestroy()
    }

    companion object {
        private const val KEY_IS_LOOMIT = "isLoomit"

        /**
         * isLoomit travels as an intent extra and is read back in onCreate.
         */
        fun launch(context: Context, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating PrivacySettingsActivity... isLoomit: $isLoomit" }
            context.startActivity(Intent(context, PrivacySettingsActivity::class.java).putExtra(KEY_IS_LOOMIT, isLoomit))
        }
    }
}
