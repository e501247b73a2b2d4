/*
 * Contract a consent management platform implements: it reports its name and version, refreshes
 * consent requirements, gathers consent, shows the privacy options form and says whether ads may
 * be requested, always taking the Activity as a weak reference.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred

interface CMPProvider {

    fun getCMPName(): String
    fun getCMPVersion(): String

    suspend fun gatherConsentIfRequired(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit>

    /**
     * Default overload drops onFormShown and delegates, so the callback fires only if a provider
     * overrides this.
     */
    suspend fun gatherConsentIfRequired(
        activityWeakReference: WeakReference<Activity>,
        application: Application,
        onFormShown: () -> Unit
    ) = gatherConsentIfRequired(activityWeakReference, application)

    /**
     * Not suspending: the caller gets a deferred and decides when to await it.
     */
    fun requestConsentInfoUpdate(
        activityWeakReference: WeakReference<Activity>,
        application: Application,
        params: CMPParams
    ): CompletableDeferred<Either<CMPError, Unit>>

    fun canRequestAds(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Boolean

    suspend fun showPrivacyOptionsForm(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit>

    fun reset(context: Context)

    fun isPrivacyFormAvailable(context: Context): Boolean
}
