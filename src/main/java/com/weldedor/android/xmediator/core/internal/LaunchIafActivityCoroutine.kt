/*
 * Starts IAFBackgroundActivity from the given activity with an explicit intent, and returns right
 * after startActivity without waiting for the new screen.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.content.Intent
import com.drabenex.xmediator.core.domain.adprovider.adrepository.iaf.IAFBackgroundActivity

class LaunchIafActivityCoroutine(
    private val activity: Activity,
) {
    suspend fun execute() {
        val intent = Intent(activity, IAFBackgroundActivity::class.java)
        activity.startActivity(intent)
    }
}
