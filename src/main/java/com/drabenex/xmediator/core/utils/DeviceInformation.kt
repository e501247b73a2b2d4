/*
 * Derives a single hex string per device from ANDROID_ID.
 */
package com.drabenex.xmediator.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.security.MessageDigest
import java.util.Locale

/** Facts about this device that the networks ask for. */
class DeviceInformation(private val context: Context) {

    /** The id under which ad networks register a test device: MD5 of ANDROID_ID, upper case. */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        // A null ANDROID_ID becomes empty input, so every device without one gets the same hash.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        // Each of the 16 digest bytes becomes two hex digits, negative bytes included (-1 gives
        // ff), so the id is 32 characters long before uppercasing.
        return MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
            .joinToString("") { "%02x".format(it) }
            .uppercase(Locale.US)
    }
}
