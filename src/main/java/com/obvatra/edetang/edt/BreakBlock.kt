/*
 * Draws one thin light-grey line slanting across the full available width, placed by state and
 * index. The outer box moves left by a padding that shrinks as the week has more days, then right
 * by 5 dp per index, so successive indices step apart. The inner box is rotated 35 degrees about
 * its centre, which tilts the line drawn behind it.
 */
package com.obvatra.edetang.edt

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.obvatra.edetang.platform

@Composable
fun BreakBlock(state: EdtState, index: Int) {
    // Integer division: with 5 week days, android gives 60 and other platforms give 120.
    val paddingZigZag = (if (platform.platform == "android") 300 else 600) / state.weekDays

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .fillMaxWidth()
            .offset(x = (-paddingZigZag + index * 5).dp)
    ) {
        Box(modifier = Modifier
            .fillMaxWidth()
            .graphicsLayer {
                rotationZ = 35f
                transformOrigin = TransformOrigin.Center
            }
            .drawBehind {
                drawLine(
                    Color.LightGray,
                    start = Offset(
                        -140f,
                        size.height + 60
                    ),
                    end = Offset(
                        size.width,
                        60f
                    ),
                    strokeWidth = 1f
                )
            })
    }
}
