/*
 * Finishes the given background activity, then sets the class-wide finished flag to true.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.adprovider.adrepository.iaf.IAFBackgroundActivity

internal fun finishBackgroundActivity(activity: IAFBackgroundActivity) {
    activity.finish()
    IAFBackgroundActivity.finished.value = true
}
