/*
 * Keeps the test-suite flag in private SharedPreferences of its own, so it survives restarts until
 * the next init reads it.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.content.Context

/** The adapter's own stored flags: the test suite asked for, which the next init enables. */
internal object LevelPlayAdapterPrefs {
    private const val NAME = "com.drabenex.xmediator.mediation.levelplay"
    private const val TEST_SUITE = "test_suite"

    private fun prefs(context: Context) = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * apply() writes in the background; the flag is only ever set true here, and nothing in this
     * object clears it.
     */
    fun setTestSuiteFlag(context: Context) = prefs(context).edit().putBoolean(TEST_SUITE, true).apply()

    fun isTestSuiteFlagSet(context: Context) = prefs(context).getBoolean(TEST_SUITE, false)
}
