/*
 * Formats integers with a NumberFormat for the default locale, created on first use and reused
 * after that.
 */
package com.brinetia.hex

import java.text.NumberFormat

internal object NumberFormatUtil {
    private val localesToUse: List<String> = listOf("en", "de", "ko", "fr")

    @JvmField
    var numberFormat: NumberFormat? = null

    fun formatNumber(number: Int): String {
        val format = numberFormat ?: NumberFormat.getInstance()
        numberFormat = format
        return format.format(number)
    }
}
