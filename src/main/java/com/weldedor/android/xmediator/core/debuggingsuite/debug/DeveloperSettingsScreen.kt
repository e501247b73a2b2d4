/*
 * Builds a full-screen developer settings overlay in code and places it over the activity's
 * content. showIn stacks a header, a close row and titled sections in a vertical list inside a
 * scroll view. Each row comes from addActionButton, which inflates a list-item layout, can show a
 * spinner of options, and on click calls the row's handler with the chosen option. The test flag
 * section is built separately as a switch plus a radio group. Settings are written through
 * DeveloperSettingsHelper, and the toasts tell the user to reopen the app for most changes to
 * apply.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx
import com.weldedor.android.xmediator.core.internal.MemoryMonitorState
import com.weldedor.android.xmediator.core.internal.ServiceLocator

/**
 * The developer settings overlay of both main menus: test flag override, fake country, the
 * mediators' tools, the Google app id and the memory monitor. Closing removes the overlay.
 */
internal object DeveloperSettingsScreen {
    fun showIn(activity: Activity, isLoomit: Boolean) {
        // The white background makes the overlay hide the activity content beneath it.
        val screen = ScrollView(activity).apply { setBackgroundColor(ContextCompat.getColor(activity, R.color.com_weldedor_color_white)) }
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // A ScrollView takes only one direct child, so every row goes into the vertical list.
        screen.addView(list)
        list.addView(TextView(activity).apply {
            text = "Developer settings"
            setTextColor(ContextCompat.getColor(activity, R.color.com_weldedor_color_white))
            // isLoomit only picks the header background: the accent colour when true, otherwise
            // the red colour.
            setBackgroundColor(ContextCompat.getColor(activity, if (isLoomit) R.color.com_weldedor_color_accent else R.color.com_weldedor_color_x3m_red))
            setPadding(16.toPx(), 16.toPx(), 16.toPx(), 16.toPx())
        })
        // Close removes the scroll view from the parent that addContentView gave it. Once it is
        // detached, the as? cast yields null, so a later click does nothing.
        list.addActionButton("Close", "Back to the debugging suite", { (screen.parent as? ViewGroup)?.removeView(screen) })

        list.addTitle("Test mode")
        addTestFlagOverrideSection(list)

        list.addTitle("Country")
        // The subtitle shows the code stored when the screen was built and is not refreshed after
        // a pick. The spinner's "None" becomes null, which clears the fake code, while picking
        // "GB" stores "GB".
        list.addActionButton("Fake country code", DeveloperSettingsHelper.customCountryCode ?: "Not set", { _, option ->
            DeveloperSettingsHelper.setFakeCountryCode(option?.takeUnless { it == "None" })
            Toast.makeText(activity, "Reopen the app for changes to take effect", Toast.LENGTH_LONG).show()
        }, setOf("None", "US", "GB", "ES", "BR", "JP"))

        list.addTitle("Mediators tools")
        list.addActionButton("LevelPlay integration helper", "Validates the LevelPlay integration", { DeveloperSettingsHelper.openLevelPlayIntegrationHelper(activity) })
        list.addActionButton("LevelPlay test suite", "Opens the LevelPlay test suite", { DeveloperSettingsHelper.openLevelPlayTestSuite(activity) })
        list.addActionButton("MAX mediation debugger", "Opens the MAX mediation debugger", { DeveloperSettingsHelper.openMaxMediationDebugger(activity) })
        list.addActionButton("MAX creative debugger", "Opens the MAX creative debugger", { DeveloperSettingsHelper.openCreativeDebugger(activity) })
        list.addActionButton("Google Ad Inspector", "Opens the Google Ad Inspector", { DeveloperSettingsHelper.openGoogleAdInspector(activity) })
        // This row goes through the reflective helper below, not through DeveloperSettingsHelper.
        list.addActionButton("Yandex debug panel", "Opens the Yandex debug panel", { openYandexDebugPanel(activity) })
        // The picked SDK name is passed as is. Until the spinner changes, it is the first option,
        // "admob".
        list.addActionButton("AppHarbr integration dashboard", "Pick the ad SDK", { _, option ->
            DeveloperSettingsHelper.openAppHarbrIntegrationDashboard(option)
        }, setOf("admob", "gam", "levelplay", "max"))

        list.addTitle("App")
        // "N/D" is shown when no value is found, and it is also the text a click copies.
        val googleAppId = getGoogleAppId(activity) ?: "N/D"
        list.addActionButton("Google app id", googleAppId, { activity.copyToClipboard(googleAppId) })

        list.addTitle("Memory monitor")
        // "Enable" passes true, and the other option passes false. After the write, the row's own
        // subtitle (text2) is rewritten from the monitor's current state.
        list.addActionButton("Memory monitor", memoryMonitorStatusText(), { view, option ->
            DeveloperSettingsHelper.setMemoryMonitorEnabled(option == "Enable")
            view.findViewById<TextView>(R.id.text2).text = memoryMonitorStatusText()
        }, setOf("Enable", "Disable"))

        // The overlay is attached last, after all rows exist, and fills the window above the
        // existing content.
        activity.addContentView(screen, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }
}

/**
 * The override has three states, read from overrideTestMode. Null means no override: the switch is
 * off and the radios are hidden. True or false means the test flag is forced. The switch moves
 * between null and a value, and the radios choose the value.
 */
private fun addTestFlagOverrideSection(parent: LinearLayout) {
    val overrideTestMode = DeveloperSettingsHelper.overrideTestMode
    val isOverrideEnabled = overrideTestMode != null

    val container = LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(8.toPx(), 8.toPx(), 8.toPx(), 8.toPx())
    }

    val contentLayout = LinearLayout(parent.context).apply {
        orientation = LinearLayout.HORIZONTAL
        val outValue = android.util.TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        setBackgroundResource(outValue.resourceId)
    }

    val textLayout = LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        // A zero width with weight 1 gives the text column all leftover width, which keeps the
        // switch at the right edge.
        layoutParams = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f,
        )
    }

    val title = TextView(parent.context).apply {
        text = "Override Test Flag"
        setTextAppearance(android.R.style.TextAppearance_Medium)
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_on_background,
            ),
        )
    }

    textLayout.addView(title)

    val description = TextView(parent.context).apply {
        text = "Enable to override the test flag. Reopen the app for changes to take effect"
        setTextAppearance(android.R.style.TextAppearance_Small)
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_on_background,
            ),
        )
    }
    textLayout.addView(description)

    // RadioGroup for test mode options
    val radioGroup = RadioGroup(parent.context).apply {
        orientation = RadioGroup.VERTICAL
        setPadding(32.toPx(), 8.toPx(), 8.toPx(), 8.toPx())
        // The radio choices stay hidden while no override is stored.
        visibility = if (isOverrideEnabled) View.VISIBLE else View.GONE
    }

    val forceOnRadioButton = RadioButton(parent.context).apply {
        text = "Force Test Mode ON"
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_on_background,
            ),
        )
        // Generated ids let the RadioGroup track which button is checked, and let the listener
        // tell the two buttons apart.
        id = View.generateViewId()
        // When the override is null, neither button starts checked.
        isChecked = overrideTestMode == true
    }

    val forceOffRadioButton = RadioButton(parent.context).apply {
        text = "Force Test Mode OFF"
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_on_background,
            ),
        )
        id = View.generateViewId()
        isChecked = overrideTestMode == false
    }

    // The buttons get their initial check before joining the group, and the listener is attached
    // only afterwards. Because of this order, opening the screen neither writes the setting nor
    // shows a toast.
    radioGroup.addView(forceOnRadioButton)
    radioGroup.addView(forceOffRadioButton)

    // Handle radio button selection
    radioGroup.setOnCheckedChangeListener { _, checkedId ->
        when (checkedId) {
            forceOnRadioButton.id -> {
                DeveloperSettingsHelper.setOverrideTestMode(true)
                Toast.makeText(
                    parent.context,
                    "Test flag will be forced ON. Reopen the app for changes to take effect.",
                    Toast.LENGTH_LONG
                ).show()
            }

            forceOffRadioButton.id -> {
                DeveloperSettingsHelper.setOverrideTestMode(false)
                Toast.makeText(
                    parent.context,
                    "Test flag will be forced OFF. Reopen the app for changes to take effect.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    val switchButton = Switch(parent.context).apply {
        // The initial state is set before the listener is attached, so it fires nothing.
        isChecked = isOverrideEnabled
        setOnCheckedChangeListener { buttonView, checked ->
            radioGroup.visibility = if (checked) View.VISIBLE else View.GONE

            // On re-enable the previous radio choice stays checked, so that choice is written
            // again as the stored override.
            if (checked) {
                // When enabling override, set default to ON unless already set
                if (radioGroup.checkedRadioButtonId == -1) {
                    forceOnRadioButton.isChecked = true
                    DeveloperSettingsHelper.setOverrideTestMode(true)
                    Toast.makeText(
                        buttonView.context,
                        "Override enabled. Test flag will be forced ON. Reopen the app for changes to take effect.",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    // The comparison yields true when ON is checked and false when OFF is checked.
                    DeveloperSettingsHelper.setOverrideTestMode(radioGroup.checkedRadioButtonId == forceOnRadioButton.id)
                }
            } else {
                // When disabling override, clear the override
                DeveloperSettingsHelper.setOverrideTestMode(null)
                Toast.makeText(
                    buttonView.context,
                    "Override disabled. Using default test flag behavior. Reopen the app for changes to take effect.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    contentLayout.addView(textLayout)
    contentLayout.addView(switchButton, LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
    ).apply {
        gravity = Gravity.CENTER_VERTICAL
    })

    container.addView(contentLayout)
    container.addView(radioGroup)

    parent.addView(container)
}

/**
 * Adds a section header band with padding to the list.
 */
private fun LinearLayout.addTitle(title: String) {
    val titleView = TextView(context).apply {
        setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_background_custom,
            ),
        )
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_on_background,
            ),
        )
        setPadding(16.toPx(), 8.toPx(), 16.toPx(), 8.toPx())
        text = title
    }
    addView(titleView)
}

/**
 * Reads the application meta-data value under the ads application id key. The caller treats null
 * as "not found".
 */
private fun getGoogleAppId(context: Context) =
    ServiceLocator.packageManagerService.getAppInfoMetaDataFrom(context, "com.google.android.gms.ads.APPLICATION_ID")

/**
 * Reads the monitor state at the moment of the call. Any state other than RUNNING reads as
 * "Disabled".
 */
private fun memoryMonitorStatusText(): String =
    "Status: " + (if (ServiceLocator.memoryMonitor.state.value == MemoryMonitorState.RUNNING) "Enabled" else "Disabled")

// Invokes the Yandex adapter's debug panel through reflection
private fun openYandexDebugPanel(activity: Activity) {
    // The adapter's top-level openDebugPanel function compiles to a static method on UtilsKt, so
    // invoke takes null as its receiver. Class.forName throws ClassNotFoundException when that
    // class is not on the classpath.
    Class.forName("com.drabenex.xmediator.mediation.yandex.utils.UtilsKt")
        .getMethod("openDebugPanel", Context::class.java)
        .invoke(null, activity)
}

/**
 * This overload is for rows whose handler needs neither the row view nor an option. It wraps the
 * no-argument handler so that it ignores both.
 */
private fun LinearLayout.addActionButton(
    title: String,
    subtitle: String,
    function: () -> Unit,
    options: Set<String> = emptySet(),
) {
    addActionButton(title, subtitle, { _, _ -> function() }, options)
}

private fun LinearLayout.addActionButton(
    title: String,
    subtitle: String,
    function: (View, String?) -> Unit,
    options: Set<String> = emptySet(),
) {
    // The row is inflated with no root, so it takes default layout params from the list's addView.
    val rowView = View.inflate(context, R.layout.com_weldedor_simple_list_item, null)

    val titleTextView = rowView.findViewById<TextView>(R.id.text1).apply {
        text = title
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_on_background,
            ),
        )
    }

    val subtitleTextView = rowView.findViewById<TextView>(R.id.text2).apply {
        text = subtitle
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_on_background,
            ),
        )
    }

    // Resolves the theme's selectable background, so the row shows press feedback.
    TypedValue().also { outValue ->
        rowView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        rowView.setBackgroundResource(outValue.resourceId)
    }
    // The value starts at the first option, or null when there are none. That way, a click before
    // any spinner change still passes a value.
    val selectedOption = options.firstOrNull()
    var currentSelectedOption = selectedOption

    if (options.isNotEmpty()) {
        rowView.findViewById<Spinner>(R.id.spinner).apply {
            visibility = View.VISIBLE
            // setOf keeps insertion order, so the adapter's list and options.elementAt(position)
            // agree. For example, position 2 of the country set is "ES".
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, options.toList())
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    currentSelectedOption = options.elementAt(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    rowView.setOnClickListener {
        // The handler receives the row itself, so it can update the row's own text views, as the
        // memory monitor row does.
        function(rowView, currentSelectedOption)
    }

    addView(rowView)
}

/**
 * Puts the text on the clipboard as plain text under the label "Copied Text".
 */
internal fun Context.copyToClipboard(text: String) {
    val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("Copied Text", text)
    clipboardManager.setPrimaryClip(clip)
    // On Android 13 (API 33) and later, the system shows its own copy confirmation, so this toast
    // appears only on API 32 and below.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
        Toast.makeText(this, "'Copied Text' copied to clipboard", Toast.LENGTH_SHORT).show()
    }
}
