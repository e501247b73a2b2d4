/*
 * Builds a settings screen for ad simulation: onCreate reads the stored parameters from
 * DeveloperSettingsHelper into the form, and onPause writes the form back each time the screen is
 * paused. The master switch decides which sections are visible through onAdSimulationToggled. The
 * timing, show and parameter sections appear only when
 * XMediatorToggles.debuggingSuiteDeveloperSettings is true. Selecting any present-error ad format
 * turns the load-error switch off, but not the other way round. The value of adSimulationEnabled
 * read at creation is the baseline for the restart notice and the toast.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar

internal class AdSimulationConfigActivity : Activity() {

    /**
     * Set only in onCreate, so it keeps the value from creation for the whole life of the
     * activity, not the value last saved.
     */
    private var adSimulationEnabled = false

    // Views
    private lateinit var switchAdSimulation: Switch
    private lateinit var containerLoadSimulation: LinearLayout
    private lateinit var containerShowSimulation: LinearLayout
    private lateinit var containerParameters: LinearLayout
    private lateinit var textRestartRequired: TextView
    private lateinit var editLoadTime: EditText
    private lateinit var editExpirationTime: EditText
    private lateinit var editOpenTime: EditText
    private lateinit var editShowTime: EditText
    private lateinit var editImpressionTime: EditText
    private lateinit var editClickTime: EditText
    private lateinit var editCloseTime: EditText
    private lateinit var editRewardTime: EditText
    private lateinit var editExceptionTime: EditText
    private lateinit var switchLoadError: Switch
    private lateinit var checkDevelopMode: CheckBox
    private lateinit var headerPresentError: LinearLayout
    private lateinit var arrowPresentError: ImageView
    private lateinit var containerAdFormat: LinearLayout
    private lateinit var checkInterstitial: CheckBox
    private lateinit var checkRewarded: CheckBox
    private lateinit var checkAppOpen: CheckBox

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before bindViews, because findViewById can only find views after this layout
        // has been inflated.
        setContentView(R.layout.com_weldedor_layout_activity_ad_simulation_config)

        configureActionBar(this, R.string.com_weldedor_string_title_ad_simulation_config, true, false)

        // Binding also attaches the listeners. Setting checked states below therefore fires them
        // whenever a state actually changes.
        bindViews()

        // Any key missing from the map leaves its field empty.
        val loadParams = DeveloperSettingsHelper.getAdSimulationLoadParams()
        adSimulationEnabled = DeveloperSettingsHelper.adSimulationEnabled

        // Populate event timing fields
        editLoadTime.setText(loadParams["load_time"] ?: "")
        editExpirationTime.setText(loadParams["expiration_time"] ?: "")
        editOpenTime.setText(loadParams["open_time"] ?: "")
        editShowTime.setText(loadParams["show_time"] ?: "")
        editImpressionTime.setText(loadParams["impression_time"] ?: "")
        editClickTime.setText(loadParams["click_time"] ?: "")
        editCloseTime.setText(loadParams["close_time"] ?: "")
        editRewardTime.setText(loadParams["reward_time"] ?: "")
        editExceptionTime.setText(loadParams["exception_time"] ?: "")

        // LoadError - checked if any error field is set
        val hasLoadError = loadParams["load_error_code"] != null || loadParams["load_error_name"] != null
        // Only whether a code or name exists is restored. The stored values themselves are not
        // shown.
        switchLoadError.isChecked = hasLoadError

        // PresentError - parse presentErrorAdFormat from a comma-separated list
        val selectedFormats = loadParams["present_error_ad_format"]?.split(",") ?: emptyList()
        // Checking any of these boxes fires onPresentErrorFormatChanged, which clears
        // switchLoadError. So when a format is stored, the load-error switch ends up off even if
        // an error code was also stored.
        checkInterstitial.isChecked = selectedFormats.contains(AdType.INTERSTITIAL.value)
        checkRewarded.isChecked = selectedFormats.contains(AdType.REWARDED.value)
        checkAppOpen.isChecked = selectedFormats.contains(AdType.APP_OPEN.value)

        // Develop mode
        checkDevelopMode.isChecked = loadParams["develop_mode"]?.toBoolean() ?: false

        // Master switch
        switchAdSimulation.isChecked = adSimulationEnabled

        // Called directly because the listener may not fire. Since the value equals the baseline
        // here, this hides the notice.
        updateRestartRequiredMessage(adSimulationEnabled)
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    public override fun onPause() {
        super.onPause()

        val newEnabled = switchAdSimulation.isChecked
        // Compares with the value from creation, not the last value saved.
        val enableChanged = newEnabled != adSimulationEnabled

        // Save master switch
        DeveloperSettingsHelper.setAdSimulationEnabled(newEnabled)

        // Notify changes to the user
        if (enableChanged) {
            val messageRes = if (newEnabled) {
                R.string.com_weldedor_string_ad_simulation_restart_required_enabled
            } else {
                R.string.com_weldedor_string_ad_simulation_restart_required_disabled
            }
            Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show()
        }

        // When enabled, every pause overwrites the stored parameters. When disabled, they are
        // cleared.
        if (newEnabled) {
            val advanced = XMediatorToggles.debuggingSuiteDeveloperSettings
            val loadError = switchLoadError.isChecked
            // The switch stores only a fixed code and message, never values the user typed.
            val errorCode = if (loadError) DEFAULT_ERROR_CODE else null
            val errorName = if (loadError) DEFAULT_ERROR_MESSAGE else null
            val hasPresentFormat = selectedPresentErrorFormat()
            val presentErrorCode = if (hasPresentFormat) DEFAULT_ERROR_CODE else null
            val presentErrorName = if (hasPresentFormat) DEFAULT_ERROR_MESSAGE else null
            // Formats are added in a fixed order, interstitial then rewarded then app open, and
            // joined with commas. This matches the split in onCreate. For example, if only
            // rewarded and app open are checked, the result is the rewarded value, a comma, then
            // the app-open value.
            val presentErrorAdFormat = if (hasPresentFormat) {
                ArrayList<String>().also { list ->
                    if (checkInterstitial.isChecked) list.add(AdType.INTERSTITIAL.value)
                    if (checkRewarded.isChecked) list.add(AdType.REWARDED.value)
                    if (checkAppOpen.isChecked) list.add(AdType.APP_OPEN.value)
                }.joinToString(",")
            } else {
                null
            }
            if (advanced) {
                // toLongOrNull turns blank, non-numeric or out-of-range text into null. For
                // example, "1500" gives 1500, while "1.5" or "" gives null.
                val loadTime = editLoadTime.text.toString().toLongOrNull()
                val expirationTime = editExpirationTime.text.toString().toLongOrNull()
                val openTime = editOpenTime.text.toString().toLongOrNull()
                val showTime = editShowTime.text.toString().toLongOrNull()
                val impressionTime = editImpressionTime.text.toString().toLongOrNull()
                val clickTime = editClickTime.text.toString().toLongOrNull()
                val closeTime = editCloseTime.text.toString().toLongOrNull()
                val rewardTime = editRewardTime.text.toString().toLongOrNull()
                val exceptionTime = editExceptionTime.text.toString().toLongOrNull()
                val developMode = checkDevelopMode.isChecked

                DeveloperSettingsHelper.saveAdSimulationLoadParams(
                    loadTime = loadTime,
                    expirationTime = expirationTime,
                    openTime = openTime,
                    showTime = showTime,
                    impressionTime = impressionTime,
                    clickTime = clickTime,
                    closeTime = closeTime,
                    rewardTime = rewardTime,
                    exceptionTime = exceptionTime,
                    loadErrorCode = errorCode,
                    loadErrorName = errorName,
                    presentErrorCode = presentErrorCode,
                    presentErrorName = presentErrorName,
                    developMode = developMode,
                    presentErrorAdFormat = presentErrorAdFormat,
                )
            } else {
                // Without the advanced toggle, only the present-error values are kept. Timings and
                // the load error are stored as null, and develop mode as false.
                DeveloperSettingsHelper.saveAdSimulationLoadParams(
                    presentErrorCode = presentErrorCode,
                    presentErrorName = presentErrorName,
                    loadTime = null,
                    expirationTime = null,
                    openTime = null,
                    showTime = null,
                    impressionTime = null,
                    clickTime = null,
                    closeTime = null,
                    rewardTime = null,
                    exceptionTime = null,
                    loadErrorCode = null,
                    loadErrorName = null,
                    developMode = false,
                    presentErrorAdFormat = presentErrorAdFormat,
                )

            }
        } else {
            DeveloperSettingsHelper.clearAdSimulationLoadParams()
        }
    }

    /**
     * Listener for the master switch. It recomputes the visibility of every dependent section from
     * the new state and the advanced toggle.
     */
    private fun onAdSimulationToggled(buttonView: CompoundButton, isChecked: Boolean) {
        val advanced = XMediatorToggles.debuggingSuiteDeveloperSettings
        containerLoadSimulation.visibility = if (advanced && isChecked) View.VISIBLE else View.GONE
        containerShowSimulation.visibility = if (advanced && isChecked) View.VISIBLE else View.GONE
        // The present-error header does not depend on the advanced toggle, unlike the sections
        // above.
        headerPresentError.visibility = if (isChecked) View.VISIBLE else View.GONE
        // The format list opens only when the feature is turned on and a format is already
        // selected. Otherwise it closes.
        if (isChecked && selectedPresentErrorFormat()) {
            setAdFormatExpanded(true)
        } else {
            setAdFormatExpanded(false)
        }
        checkDevelopMode.visibility = if (advanced && isChecked) View.VISIBLE else View.GONE
        if (advanced && isChecked) {
            // The parameter section follows the develop-mode box only while that box itself is
            // visible.
            containerParameters.visibility = if (checkDevelopMode.isChecked) View.VISIBLE else View.GONE
        } else {
            containerParameters.visibility = View.GONE
        }
        // Keeps the rule that a selected present-error format excludes a load error.
        if (selectedPresentErrorFormat()) {
            switchLoadError.isChecked = false
        }
        updateRestartRequiredMessage(isChecked)
    }

    private fun onAdFormatHeaderClicked(view: View) {
        // Flips the current state: if the list is hidden it expands, and if it is visible it
        // collapses.
        val expanded = containerAdFormat.visibility != View.VISIBLE
        setAdFormatExpanded(expanded)
    }

    /**
     * Keeps the arrow in step with the list, pointing up when expanded and down when collapsed.
     */
    private fun setAdFormatExpanded(expanded: Boolean) {
        containerAdFormat.visibility = if (expanded) View.VISIBLE else View.GONE
        arrowPresentError.setImageResource(
            if (expanded) R.drawable.com_weldedor_drawable_arrow_up else R.drawable.com_weldedor_drawable_arrow_down
        )
    }

    /**
     * Shared listener for all three format boxes. Any box that is still checked, even after one
     * was unchecked, clears the load-error switch.
     */
    private fun onPresentErrorFormatChanged(buttonView: View, isChecked: Boolean) {
        if (selectedPresentErrorFormat()) {
            switchLoadError.isChecked = false
        }
    }

    private fun onDevelopModeToggled(buttonView: CompoundButton, isChecked: Boolean) {
        containerParameters.visibility = if (isChecked) View.VISIBLE else View.GONE
    }

    private fun selectedPresentErrorFormat(): Boolean =
        checkInterstitial.isChecked || checkRewarded.isChecked || checkAppOpen.isChecked

    /**
     * Shows the notice only while the requested state differs from the value at creation. Its text
     * depends on the direction of the change.
     */
    private fun updateRestartRequiredMessage(newEnabled: Boolean) {
        if (newEnabled != adSimulationEnabled) {
            textRestartRequired.visibility = View.VISIBLE
            textRestartRequired.text = getString(
                if (newEnabled) {
                    R.string.com_weldedor_string_ad_simulation_restart_required_message_enabled
                } else {
                    R.string.com_weldedor_string_ad_simulation_restart_required_message_disabled
                }
            )
        } else {
            textRestartRequired.visibility = View.GONE
        }
    }

    /**
     * Must run after setContentView. Once the listeners are attached here, any later change to a
     * checked state in code also runs the handlers.
     */
    private fun bindViews() {
        switchAdSimulation = findViewById(R.id.switchAdSimulation)
        containerLoadSimulation = findViewById(R.id.containerLoadSimulation)
        containerShowSimulation = findViewById(R.id.containerShowSimulation)
        containerParameters = findViewById(R.id.containerParameters)
        textRestartRequired = findViewById(R.id.textRestartRequired)

        editLoadTime = findViewById(R.id.editLoadTime)
        editExpirationTime = findViewById(R.id.editExpirationTime)
        editOpenTime = findViewById(R.id.editOpenTime)
        editShowTime = findViewById(R.id.editShowTime)
        editImpressionTime = findViewById(R.id.editImpressionTime)
        editClickTime = findViewById(R.id.editClickTime)
        editCloseTime = findViewById(R.id.editCloseTime)
        editRewardTime = findViewById(R.id.editRewardTime)
        editExceptionTime = findViewById(R.id.editExceptionTime)

        switchLoadError = findViewById(R.id.switchLoadError)
        checkDevelopMode = findViewById(R.id.checkDevelopMode)
        headerPresentError = findViewById(R.id.headerPresentError)
        arrowPresentError = findViewById(R.id.arrowPresentError)
        containerAdFormat = findViewById(R.id.containerAdFormat)
        checkInterstitial = findViewById(R.id.checkInterstitial)
        checkRewarded = findViewById(R.id.checkRewarded)
        checkAppOpen = findViewById(R.id.checkAppOpen)

        switchAdSimulation.setOnCheckedChangeListener { buttonView, isChecked -> onAdSimulationToggled(buttonView, isChecked) }
        checkDevelopMode.setOnCheckedChangeListener { buttonView, isChecked -> onDevelopModeToggled(buttonView, isChecked) }
        headerPresentError.setOnClickListener { view -> onAdFormatHeaderClicked(view) }
        // One handler is shared by the three format boxes, because each needs the same check.
        val onFormatChanged: (View, Boolean) -> Unit = { view, isChecked -> onPresentErrorFormatChanged(view, isChecked) }
        checkInterstitial.setOnCheckedChangeListener(onFormatChanged)
        checkRewarded.setOnCheckedChangeListener(onFormatChanged)
        checkAppOpen.setOnCheckedChangeListener(onFormatChanged)
    }

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, AdSimulationConfigActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such
            // as an application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
