/*
 * Writes IAB TCF keys into the app's default SharedPreferences before the SDK starts, then reads
 * them back through ConsentUtils. The store loads in the background, so the test polls until the
 * TC string appears.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** ConsentUtils reads the IAB values a CMP stored in the app's default SharedPreferences. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.consent.utils"])
class ConsentUtilsTest {

    @Test
    fun readsTheTcfValuesTheHostStoredAndNullForAnAbsentKey() {
        val backend = StandInBackend()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        try {
            // packageName + "_preferences" in mode 0 (MODE_PRIVATE) is the file Android's default
            // SharedPreferences use. commit writes synchronously, so the values exist before the
            // SDK starts.
            activity.getSharedPreferences(activity.packageName + "_preferences", 0).edit()
                .putString("IABTCF_TCString", "CP-tc-string").putInt("IABTCF_gdprApplies", 1).commit()
            assertTrue(StandInSdk.startKnownApp(backend, activity))

            // The consent store loads the preferences in the background.
            StandInSdk.awaitMain { ConsentUtils.getTcString() != null }
            assertEquals("CP-tc-string", ConsentUtils.getTcString())
            assertEquals(1, ConsentUtils.getGdprApplies())
            // No US privacy key was written, so the getter gives null.
            assertNull(ConsentUtils.getUsPrivacyString())
        } finally {
            // Runs even when an assertion fails, so the backend's server never outlives the test.
            backend.stop()
        }
    }
}
