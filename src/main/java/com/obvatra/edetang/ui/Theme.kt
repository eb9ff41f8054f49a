package com.obvatra.edetang.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The app is dark only: grey surfaces for the app bar and sheets over a darker background.
val colorScheme = darkColorScheme(
    background = Color(0xFF1E1F22),
    onBackground = Color.White,
    surface = Color(0xFF2B2D30),
    onSurface = Color.White,
)

/**
 * Wraps content in the app's dark scheme. There are no dynamic colours, so the flag changes nothing.
 */
@Composable
fun AppTheme(dynamicColor: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colorScheme, content = content)
}
