/*
 * Screen that lists one button per testing tool. onCreate stops before building any layout if the
 * SDK is not initialized, then fills the list container from GetAvailableTools. Each button is
 * inflated without being attached, so it can be labelled and wired before it is added. launch is
 * how other code opens the screen.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.internal.ServiceLocator

/** One button per available testing tool of another mediator; a tap opens that tool. */
internal class TestingToolsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the check fails it has already called finish, so returning skips building a layout
        // for a screen that is closing.
        if (!checkSdkInitializedOrFinish(this)) return
        setContentView(R.layout.com_weldedor_layout_activity_testing_tools)
        configureActionBar(R.string.com_weldedor_string_testing_tools)

        val container = findViewById<LinearLayout>(R.id.testingToolsList)
        GetAvailableTools(ServiceLocator.testingToolsService).execute().forEach { tool ->
            val button = LayoutInflater.from(this)
                .inflate(R.layout.com_weldedor_layout_list_item_testing_tool, container, false) as Button
            button.setText(tool.displayNameResource)
            // The click opens the tool with this activity as its context.
            button.setOnClickListener { tool.open(this) }
            container.addView(button)
        }
    }

    companion object {
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating TestingToolsActivity..." }
            context.startActivity(Intent(context, TestingToolsActivity::class.java))
        }
    }
}
