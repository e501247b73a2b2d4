/*
 * Two composable factories that build and remember a PressableButtonColors. One takes ready
 * Material ButtonColors, with no colour lists and angle 0; the other takes background and
 * foreground colour lists, with angle 90. Both default to the theme's primary and primaryVariant,
 * dimming disabled backgrounds to 0.5 alpha and disabled content to 0.7. remember has no keys, so
 * the object from the first composition is kept and later argument or theme changes are not picked
 * up.
 */
package com.brinetia.hex

import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import kotlinx.collections.immutable.PersistentList

/**
 * filledContentColor defaults to white for filled buttons and Color.Unspecified otherwise. The
 * variant colours leave content colour to ButtonDefaults, which derives it from the background.
 */
@Composable
fun rememberPressableButtonColors(
    buttonColors: ButtonColors = run {
        ButtonDefaults.buttonColors(
            backgroundColor = MaterialTheme.colors.primary,
            contentColor = MaterialTheme.colors.onPrimary,
            disabledBackgroundColor = MaterialTheme.colors.primary.copy(alpha = .5f),
            disabledContentColor = MaterialTheme.colors.onPrimary.copy(alpha = .7f)
        )
    },
    variantColors: ButtonColors = run {
        ButtonDefaults.buttonColors(
            backgroundColor = MaterialTheme.colors.primaryVariant,
            disabledBackgroundColor = MaterialTheme.colors.primaryVariant.copy(alpha = .5f)
        )
    },
    filledButton: Boolean = true,
    filledContentColor: Color = if (filledButton) Color.White else Color.Unspecified
) = remember {
    PressableButtonColors(
        backgroundColors = emptyList(),
        foregroundColors = emptyList(),
        angle = 0f,
        buttonColors = buttonColors,
        variantButtonColors = variantColors,
        focusColor = null,
        focusSize = null,
        filledButton = filledButton,
        filledContentColor = filledContentColor
    )
}

@Composable
fun rememberPressableButtonColors(
    backgroundColors: PersistentList<Color>,
    foregroundColors: PersistentList<Color>,
    focusColor: Color?,
    focusSize: Dp?
): PressableButtonColors {
    // A non-empty backgroundColors makes the enabled background transparent, while the disabled
    // background depends on foregroundColors. For example, with two background colours and no
    // foreground ones, the enabled background is Transparent but the disabled one stays primary at
    // 0.5 alpha.
    val buttonColors = ButtonDefaults.buttonColors(
        backgroundColor = if (backgroundColors.isNotEmpty()) {
            Color.Transparent
        } else {
            MaterialTheme.colors.primary
        },
        contentColor = MaterialTheme.colors.onPrimary,
        disabledBackgroundColor = if (foregroundColors.isNotEmpty()) {
            Color.Transparent
        } else {
            MaterialTheme.colors.primary.copy(alpha = .5f)
        },
        disabledContentColor = MaterialTheme.colors.onPrimary.copy(alpha = .7f)
    )
    val variantColors = ButtonDefaults.buttonColors(
        backgroundColor = if (backgroundColors.isNotEmpty()) {
            Color.Transparent
        } else {
            MaterialTheme.colors.primaryVariant
        },
        disabledBackgroundColor = if (foregroundColors.isNotEmpty()) {
            Color.Transparent
        } else {
            MaterialTheme.colors.primaryVariant.copy(alpha = .5f)
        }
    )
    val filledContentColor = Color.White
    // The ButtonColors above are rebuilt on every recomposition, but only those from the first
    // reach the remembered object, and filledButton is always true here.
    return remember {
        PressableButtonColors(
            backgroundColors = backgroundColors,
            foregroundColors = foregroundColors,
            angle = 90f,
            buttonColors = buttonColors,
            variantButtonColors = variantColors,
            focusColor = focusColor,
            focusSize = focusSize,
            filledButton = true,
            filledContentColor = filledContentColor
        )
    }
}
