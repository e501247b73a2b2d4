/*
 * Draws like BitmapDrawable, but any RuntimeException thrown while drawing is caught and printed
 * to standard output instead of propagating.
 */
package com.brinetia.hex

import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable

@Deprecated("Migrate UI to Compose")
internal class SafeBitmapDrawable : BitmapDrawable() {
    override fun draw(canvas: Canvas) {
        @Suppress("TooGenericExceptionCaught")
        try {
            super.draw(canvas)
        } catch (exception: RuntimeException) {
            println(exception.toString())
        }
    }
}
