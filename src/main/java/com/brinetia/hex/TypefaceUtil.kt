/*
 * Maps a style code to a typeface: 1 or 2 give DEFAULT_BOLD, and any other value gives DEFAULT.
 */
package com.brinetia.hex

import android.graphics.Typeface

internal object TypefaceUtil {
    @Suppress("DEPRECATION")
    fun getTypeface(i: Int): Typeface {
        if (i != 1) {
            if (i != 2) {
                return Typeface.DEFAULT
            }
        }

        return Typeface.DEFAULT_BOLD
    }
}
