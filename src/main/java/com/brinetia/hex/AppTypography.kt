/*
 * Builds Compose text styles from CachedConfig.config.uiConfig; each function reads the config
 * when it is called, so a style built earlier keeps the colours and fonts of that moment.
 * createTypography fills the Material Typography slots, with headings in onBackground and
 * subtitles and bodies in colors.textColor(). createDefaultTextStyle and getCustomTextStyle give
 * single styles outside that scale. createFontProvider describes the Google Play services provider
 * from which downloadable Google Fonts are fetched.
 */
package com.brinetia.hex

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.FontWeight.Companion.Bold
import androidx.compose.ui.text.font.FontWeight.Companion.Normal
import androidx.compose.ui.text.googlefonts.GoogleFont
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Uses the subtitles' 11sp size but a taller 24sp line height and the onPrimary colour of the
 * button style, wrapped in AppTextStyle rather than returned bare.
 */
fun createDefaultTextStyle(): AppTextStyle {
    return AppTextStyle(
        TextStyle(
            fontSize = 11.sp,
            lineHeight = 24.sp,
            fontWeight = FontWeight.Bold,
            color = CachedConfig.config.uiConfig.colors.onPrimary
        )
    )
}

/**
 * The receiver is never read: every Typography instance gets the same style, taken from the config
 * at call time.
 */
fun Typography.getCustomTextStyle(): TextStyle {
    return CachedConfig.config.uiConfig.customTextStyle.textStyle
}

/**
 * The certificate array lets the font system check the provider app's signature before it accepts
 * fonts from it.
 */
fun createFontProvider(): GoogleFont.Provider {
    return GoogleFont.Provider(
        providerAuthority = "com.google.android.gms.fonts",
        providerPackage = "com.google.android.gms",
        certificates = R.array.com_google_android_gms_fonts_certs
    )
}

fun createTypography(): Typography {
    // Colours and font family are read once up front, so all slots share one snapshot. Letter
    // spacing on button and overline is in em, so it scales with size: 0.02em at 16sp is 0.32sp,
    // and 0.04em at 10sp is 0.4sp.
    val colors = CachedConfig.config.uiConfig.colors
    val fontFamily = CachedConfig.config.uiConfig.fontFamily

    return Typography(
        defaultFontFamily = fontFamily,
        h1 = TextStyle(
            fontSize = 40.sp,
            lineHeight = 44.sp,
            fontWeight = Bold,
            color = colors.onBackground
        ),
        h2 = TextStyle(
            fontSize = 32.sp,
            lineHeight = 40.sp,
            fontWeight = Bold,
            color = colors.onBackground
        ),
        h3 = TextStyle(
            fontSize = 24.sp,
            lineHeight = 32.sp,
            fontWeight = Bold,
            color = colors.onBackground
        ),
        h4 = TextStyle(
            fontSize = 20.sp,
            lineHeight = 28.sp,
            fontWeight = Bold,
            color = colors.onBackground
        ),
        h5 = TextStyle(
            fontSize = 16.sp,
            lineHeight = 24.sp,
            fontWeight = Bold,
            color = colors.onBackground
        ),
        subtitle1 = TextStyle(
            fontSize = 11.sp,
            lineHeight = 16.sp,
            fontWeight = Normal,
            color = colors.textColor(),
        ),
        subtitle2 = TextStyle(
            fontSize = 11.sp,
            lineHeight = 16.sp,
            fontWeight = Bold,
            color = colors.textColor(),
        ),
        body1 = TextStyle(
            fontSize = 14.sp,
            lineHeight = 24.sp,
            fontWeight = Normal,
            color = colors.textColor(),
        ),
        body2 = TextStyle(
            fontSize = 14.sp,
            lineHeight = 24.sp,
            fontWeight = Bold,
            color = colors.textColor(),
        ),
        button = TextStyle(
            fontSize = 16.sp,
            lineHeight = 24.sp,
            letterSpacing = 0.02.em,
            fontWeight = Bold,
            color = colors.onPrimary
        ),
        overline = TextStyle(
            fontSize = 10.sp,
            lineHeight = 16.sp,
            letterSpacing = 0.04.em,
            fontWeight = Bold,
            color = colors.onBackground
        )
    )
}
