/*
 * Each emitted ShareUserInfo is serialized to JSON text and passed, with a fixed title, to the
 * activity's share extension, so every emission leads to one share call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain.ShareUserInfo
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import kotlinx.coroutines.flow.FlowCollector

internal class ShareCollector(private val activity: UserInfoActivity) : FlowCollector<ShareUserInfo> {

    override suspend fun emit(value: ShareUserInfo) {
        activity.share(TITLE, value.toJsonString())
    }

    companion object {

        private const val TITLE = "User Info"
    }
}
