/*
 * Builds the AB test screen in code: one bold row per test, followed by a tappable row for each of
 * its groups, with the current group marked. The current group is the forced one if there is one,
 * otherwise the test's own userGroup. A tap asks for confirmation, saves the forced group through
 * the service, sets the restart banner state and closes the screen. The coroutine scope is created
 * in onCreate and cancelled in onDestroy.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerState
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Lists the AB tests of the debugging suite init response with their groups; tapping a group
 * forces it for the next session, after which the main menu asks for a restart.
 */
internal class ABTestActivity : Activity() {
    /**
     * Stays null when onCreate returns early, which is why launch and cancel are called with ?.
     */
    private var scope: CoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the check fails, onCreate returns before any view or scope is built.
        if (!checkSdkInitializedOrFinish()) return
        configureActionBar(R.string.com_weldedor_string_ab_testing, true)
        scope = CoroutineScope(Dispatchers.Main)
        val list = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(16.toPx(), 8.toPx(), 16.toPx(), 16.toPx())
        }
        setContentView(ScrollView(this).apply { addView(list) })

        val service = ServiceLocator.abTestService
        // orEmpty turns a null map into no forced groups, so every test falls back to its
        // userGroup.
        val forcedGroups = service.getForcedGroups().orEmpty()
        val abTests = service.list()
        // With no tests, only the empty-state row is shown.
        if (abTests.isEmpty()) list.addView(row(getString(R.string.com_weldedor_string_ab_testing_empty), bold = false))
        abTests.forEach { abTest ->
            list.addView(row(abTest.name, bold = true))
            // Forced groups are keyed by the test id as a string. For example, id 7 with forced
            // group "B" marks B even when userGroup is "A".
            val current = forcedGroups[abTest.id.toString()] ?: abTest.userGroup
            abTest.groups.forEach { group ->
                val marker = if (group.name.equals(current, ignoreCase = true)) "● " else "○ "
                list.addView(row("$marker${group.name} (${group.percent}%)", bold = false).apply {
                    setBackgroundResource(R.drawable.com_weldedor_drawable_background_rounded_white)
                    setOnClickListener { confirmForce(abTest, group.name) }
                })
            }
        }
    }

    /**
     * The shared row factory: bold rows are the larger test titles, and plain rows are group or
     * empty-state lines. All rows are full width, with the same padding and top margin.
     */
    private fun row(text: String, bold: Boolean) = TextView(this).apply {
        this.text = text
        textSize = if (bold) 16f else 15f
        if (bold) setTypeface(null, Typeface.BOLD)
        setTextColor(getColor(R.color.com_weldedor_color_on_background))
        setPadding(12.toPx(), 12.toPx(), 12.toPx(), 12.toPx())
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply { topMargin = 8.toPx() }
    }

    private fun confirmForce(abTest: ABTest, group: String) {
        ABTestDialogHelper.showForceGroupDialog(this, group) {
            // Runs on the main scope. Cancelling the scope in onDestroy can stop this chain before
            // the banner state is set or finish runs.
            scope?.launch {
                ServiceLocator.abTestService.forceGroup(abTest.id, group)
                // Set only after forceGroup returns; only then does finish close the screen.
                RestartBannerStateStore.setState(RestartBannerState.AFTER_FORCE_SET)
                finish()
            }
        }
    }

    override fun onDestroy() {
        scope?.cancel()
        super.onDestroy()
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, ABTestActivity::class.java))
        }
    }
}
