/*
 * Draws a week timetable: a grid with one row per hour from state.start to state.end and one
 * column per week day, with subjects overlaid as coloured, clickable blocks. MainBlock first lays
 * out the grid in a Column. It then uses the size measured by BoxWithConstraints to turn each
 * subject's day and time into dp offsets. mainBlockCell fills the cells of the break row, and
 * subjectBlock draws the text inside each event block.
 */
package com.obvatra.edetang.edt

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus

/**
 * Only the date part of monday is used, as column 0. onEventClicked defaults to doing nothing.
 */
@Composable
fun MainBlock(
    state : EdtState,
    monday : LocalDateTime,
    onEventClicked: (subject : Subject) -> Unit = {  }
){
    // Bottom padding applies only when platform equals "android". The maxWidth and maxHeight read
    // below are measured inside this padding.
    BoxWithConstraints(modifier = Modifier.fillMaxSize().padding(bottom = if (state.platform == "android") 10.dp else 0.dp, end = 10.dp)){
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The inclusive range gives end - start + 1 rows, for example 11 rows for start 8 and
            // end 18, which matches the divisor used for h.
            for (i in 0..state.end - state.start) {
                // Row i stands for hour i + state.start, so only the 12h row is flagged as the break row.
                val isBreak = i + state.start == 12
                // Each row gets a divider above it, and the divider after the loop closes the
                // bottom edge.
                if (!state.isLineDelimiterDisabled) {

                    HorizontalDivider(thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.surface)
                }
                // weight(1f) splits the Column height equally among the hour rows.
                Row(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    for (j in 0..<state.weekDays) {

                        val isImportant = (0..1).random() == 1
                        // A leading divider is drawn only before the first column, and each cell
                        // adds a trailing one, so n columns get n + 1 lines.
                        if (j == 0 && !state.isLineDelimiterDisabled) {
                            VerticalDivider(
                                thickness = 0.5.dp,
                                color = MaterialTheme.colorScheme.surface
                            )



                        }
                        BoxWithConstraints(
                            modifier = Modifier.weight(1f).fillMaxHeight().clip(RoundedCornerShape(if (isBreak || !isImportant) 0.dp else 2.dp)).background(Color.Transparent)
                                .clipToBounds(),
                            contentAlignment = Alignment.Center
                        ) {
                            // Cells hold no events. Events are drawn on top of the grid by the
                            // loop below.
                            mainBlockCell(isBreak, state)
                            
                        }
                        if (!state.isLineDelimiterDisabled) {
                            VerticalDivider(
                                thickness = 0.5.dp,
                                color = MaterialTheme.colorScheme.surface
                            )
                        }

                    }
                }
            }
            if (!state.isLineDelimiterDisabled) {
                HorizontalDivider(
                    thickness = 0.5.dp,
                    color = MaterialTheme.colorScheme.surface
                )

            }
        }

        // This is the nominal column width, for example 100dp for 5 days in 500dp. The 0.5dp
        // dividers also take room in the grid, so event blocks line up with cells only
        // approximately.
        val w = maxWidth/state.weekDays
        val h = maxHeight/(state.end-state.start + 1 )

        // The days of the grid's columns from Monday. Events dated outside them are not drawn.
        val days = (0..<state.weekDays).map { monday.date.plus(DatePeriod(days = it)) }
        for (event in state.subjects){
            if (event.start.date in days){
                // daysUntil is 0 for the Monday, so a Wednesday event starts at x = 2w.
                val posW = monday.date.daysUntil(event.start.date)*w
                // The start time in fractional hours minus the first shown hour gives the y
                // offset. With start 8 and an event at 9:30, pos is 1.5h.
                val pos = h * (event.start.hour + event.start.minute/60.toDouble() - state.start).toFloat()
                // The duration in hours is scaled by h, so 9:30 to 11:00 gives 1.5h. Only hour and
                // minute are read, so the end date does not enter the result.
                val length = h * (event.end.hour + event.end.minute/60.toDouble() - (event.start.hour + event.start.minute/60.toDouble())).toFloat()
                // Shrinking the size by 5dp and offsetting by 2.5dp leaves a 2.5dp margin on every
                // side of the slot. Clicks are disabled when the state is read-only, and the
                // lambda checks the flag again. remember rebuilds the lambda only when state,
                // callback or event changes.
                BoxWithConstraints(modifier = Modifier.size(w - 5.dp,length - 5.dp ).offset(posW + 2.5.dp, pos + 2.5.dp).clip(RoundedCornerShape(3.dp)).background(event.color).clickable(enabled = !state.isReadOnly, onClick = remember(state, onEventClicked, event) {{ if (!state.isReadOnly){onEventClicked(event)}; println(state.isReadOnly) }}).clipToBounds(), contentAlignment = Alignment.Center){
                    subjectBlock(event)
                }

            }
        }
    }
}

/**
 * One cell of the grid: the break row is hatched with diagonal lines, other cells stay empty.
 */
@Composable
fun mainBlockCell(isBreak: Boolean, state: EdtState) {
    if (isBreak) {
        // The range 0..30 step 2 yields 16 even indices, each passed to BreakBlock.
        for (index in 0..30 step 2) {
            BreakBlock(state, index)
        }
    }
}

/**
 * The inside of an event block: its name over its room, in black or white, whichever reads on its colour.
 */
@Composable
fun subjectBlock(event: Subject) {
    // A luminance above 0.5 marks a light background, so the text is black. Darker colours get
    // white text.
    val textColor = if (event.color.luminance() > 0.5f) Color.Black else Color.White
    Column(modifier = Modifier.padding(2.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The title wraps to at most 3 lines before an ellipsis. The room below it is kept to a
        // single line.
        Text(event.title, color = textColor, fontSize = 10.sp, lineHeight = 11.sp, textAlign = TextAlign.Center,
            maxLines = 3, overflow = TextOverflow.Ellipsis)
        Text(event.room, color = textColor, fontSize = 9.sp, lineHeight = 10.sp, maxLines = 1)
    }
}
