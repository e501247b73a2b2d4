/*
 * Returns the current process name. Before Android P it is read by reflection on ActivityThread;
 * from P on, Application.getProcessName is used, with null turned into an empty string.
 */
package com.brinetia.hex

import android.app.Application
import android.os.Build

object ProcessNameUtil {
    val currentProcessName: String
        get() {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("currentProcessName")
                    .invoke(null) as String
            } else {
                Application.getProcessName() ?: ""
            }
        }
}
