package com.obvatra.edetang.edt

import androidx.compose.ui.graphics.Color

/**
 * Reads a "#RRGGBB" colour, fully opaque.
 */
fun toColor(hex: String): Color = Color(0xFF000000 or hex.removePrefix("#").toLong(16))

@JvmName("hexToColor")
fun String.toColor(): Color = toColor(this)
