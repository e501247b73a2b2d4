/*
 * Draws its regions with the fill-style paint on each draw. Alpha and colour filters are ignored,
 * and it always reports itself opaque.
 */
package com.brinetia.hex

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat

@Deprecated("Migrate UI to Compose")
internal open class LegacyCanvasDrawable : BaseCanvasDrawable() {
    final override fun draw(canvas: Canvas) {
        canvasHolder = CanvasHolder(canvas)

        canvas.drawROIs(paintLevels.getOrThrow(Paint.Style.FILL))
    }

    final override fun setAlpha(i: Int) = Unit

    final override fun getOpacity(): Int = PixelFormat.OPAQUE

    final override fun setColorFilter(filter: ColorFilter?) = Unit
}
