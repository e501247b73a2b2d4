/*
 * Launches IAFBackgroundActivity from the given activity, waits for it to finish, then runs
 * CleanupLambda for the owner.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.content.Intent
import com.drabenex.xmediator.core.domain.adprovider.adrepository.iaf.IAFBackgroundActivity
import kotlinx.coroutines.withContext

internal class ActivityBackgroundLambda(
    private val owner: PartnerRegistry,
    private val activity: Activity,
) {

    suspend operator fun invoke() {
        IAFBackgroundActivity.finish()
        // The launch and the cleanup both switch to the owner's configured dispatcher, while the
        // wait between them runs in the caller's context.
        withContext(owner.config.dispatcher.value) {
            activity.startActivity(Intent(activity, IAFBackgroundActivity::class.java))
        }
        awaitActivityFinished()
        withContext(owner.config.dispatcher.value) {
            CleanupLambda(owner)()
        }
    }

}
