/*
 * Each emitted UserInfoUI is written into four TextViews of the activity's layout, replacing
 * whatever text they held before.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view

import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation.UserInfoUI
import kotlinx.coroutines.flow.FlowCollector

internal class UiCollector(private val activity: UserInfoActivity) : FlowCollector<UserInfoUI> {

    override suspend fun emit(value: UserInfoUI) {
        // Views are looked up by id on every emission, so the activity must have set its content
        // view before collection starts.
        activity.findViewById<TextView>(R.id.user_id).text = value.userId
        activity.findViewById<TextView>(R.id.ifa_id).text = value.ifa
        activity.findViewById<TextView>(R.id.xifa_id).text = value.xIfa
        activity.findViewById<TextView>(R.id.debug_settings).text = value.debugSetting
    }
}
