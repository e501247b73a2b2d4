/*
 * Small helpers shared by the debugging suite screens, each independent of the others. Most come
 * twice: once as a function that takes the activity or value, and once as an extension that
 * delegates to it. Where both forms would compile to static methods with the same name and
 * parameter types, JvmName gives the extension a distinct JVM name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.utils

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.util.Log
import androidx.annotation.StringRes
import com.drabenex.xmediator.core.R
import com.google.gson.Gson
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.time.Duration

/** Helpers shared by the debugging suite screens. */
private const val DEBUGGING_SUITE_PACKAGE = "com.weldedor.android.xmediator.core.debuggingsuite"

/** Finishes [activity] and returns false while the SDK is not initialized; true otherwise. */
fun checkSdkInitializedOrFinish(activity: Activity): Boolean {
    if (ServiceLocator.isInitialized()) return true
    Log.e("[XMed:DebuggingSuite]", "XMediator SDK is not initialized yet, closing ${activity.javaClass.simpleName}")
    activity.finish()
    return false
}

@JvmName("checkSdkInitializedOrFinishExt")
fun Activity.checkSdkInitializedOrFinish(): Boolean = checkSdkInitializedOrFinish(this)

/**
 * Titles the platform action bar in the Loomit or X3M colours; screens other than a main menu
 * ([isMainScreen]) get the up arrow.
 */
fun configureActionBar(
    activity: Activity?,
    @StringRes titleIdRes: Int,
    isLoomit: Boolean = false,
    isMainScreen: Boolean = false,
) {
    // With no activity, or no platform action bar (for example under a theme without one), nothing
    // is styled.
    val actionBar = activity?.actionBar ?: return
    actionBar.setTitle(titleIdRes)
    val color = if (isLoomit) R.color.com_weldedor_color_accent else R.color.com_weldedor_color_x3m_red
    actionBar.setBackgroundDrawable(ColorDrawable(activity.getColor(color)))
    actionBar.setDisplayHomeAsUpEnabled(!isMainScreen)
}

/**
 * This form always passes isMainScreen as false, so every screen that uses it gets the up arrow.
 */
fun Activity.configureActionBar(@StringRes titleTextId: Int, isLoomit: Boolean = false) =
    configureActionBar(this, titleTextId, isLoomit)

/** Opens the system chooser to send [content] as plain text. */
fun share(activity: Activity, subject: String, content: String) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, content)
    }
    // The subject also serves as the chooser's title.
    activity.startActivity(Intent.createChooser(intent, subject))
}

@JvmName("shareExt")
fun Activity.share(subject: String, content: String) = share(this, subject, content)

/**
 * Builds a new Gson with default settings on every call.
 */
fun Any.toJsonString(): String = Gson().toJson(this)

/** Emits once right away and then every [period] while collected. */
fun tickerFlow(period: Duration): Flow<Unit> = flow {
    // Never completes by itself; it runs until the collecting coroutine is cancelled. The delay
    // starts only after the collector has handled the previous emission, so a slow collector
    // stretches the interval.
    while (true) {
        emit(Unit)
        delay(period)
    }
}

/** Converts dp to pixels with the screen density. */
fun toPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Example: at density 2.75, 10 dp becomes 27.5, which toInt truncates to 27. The density comes
 * from the system resources, not from a particular activity's context.
 */
@JvmName("toPxExt")
fun Int.toPx(): Int = toPx(this)

/** True for the screens of the debugging suite itself. */
fun isDebuggingSuiteActivity(activity: Activity): Boolean =
    activity.javaClass.name.startsWith(DEBUGGING_SUITE_PACKAGE)
