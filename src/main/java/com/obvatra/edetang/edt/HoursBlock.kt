/*
 * Draws the timetable's left column of hour labels, one for each hour from the state's start to
 * its end. It sizes and shifts the column from caller-supplied day-header and padding sizes so
 * that the rows share the remaining height.
 */
package com.obvatra.edetang.edt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun HoursBlock(state: EdtState, additionalPadding: Pair<Dp, Dp>, daysBlockSize: Pair<Dp, Dp>, width: Dp) {
    Column(
        modifier = Modifier.width(width).fillMaxHeight()
            .offset(y = daysBlockSize.second - 13.dp)
            .padding(bottom = daysBlockSize.second + if (additionalPadding.second != 0.dp) additionalPadding.second - 20.dp else 1.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The range is inclusive, so the default 8 to 19 gives 12 labels.
        for (hour in state.start..state.end) {
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.TopCenter
            ) {
                Text(
                    "${hour}h",
                    fontSize = 13.sp,
                    color = Color.White
                )
            }
        }
    }
}
