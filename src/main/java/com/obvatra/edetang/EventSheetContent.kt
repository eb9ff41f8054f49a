/*
 * Shows the details of the event held in currentEvent inside a sheet column, and draws nothing
 * while it holds null. A large grey group label sits behind the title and room, followed by the
 * time range, the teacher, a raw-data panel that opens on click, and a footer with the resource
 * type and the class code built from settings. One remembered flag, pureDataOpen, drives the
 * panel's text, font size and animated height together.
 */
package com.obvatra.edetang

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obvatra.edetang.edt.Subject
import com.obvatra.edetang.edt.toColor

@Composable
internal fun ColumnScope.EventSheetContent(currentEvent: MutableState<Subject?>, settings: Settings) {
    // Created before the null check, so the call is made on every composition whether or not an
    // event is set.
    val state = rememberScrollState()

    if (currentEvent.value != null) {
        // Reads the state once so the rest of the block works on a single non-null value.
        val event = currentEvent.value!!
        // Pads single-digit hours and minutes with a leading zero
        val formatHours = remember { { i: Int -> if (i > 9) "$i" else "0$i" } }

        // For a start at 8:05 this gives "08:05", and for 14:30 it gives "14:30".
        val startFormat = formatHours(event.start.hour) + ":" + formatHours(event.start.minute)
        val endFormat = formatHours(event.end.hour) + ":" + formatHours(event.end.minute)
        var pureDataOpen by remember { mutableStateOf(false) }

        // Moves towards 450 dp when the panel opens and towards 0 dp when it closes, over 400 ms.
        val sheetHeight by animateDpAsState(targetValue = if (pureDataOpen) {450.dp} else {0.dp}, animationSpec = tween(400))

        Box(contentAlignment = Alignment.TopStart) {
            // Drawn first in a TopStart box, so the row below paints over it and the group name
            // shows as a backdrop, anchored to the bottom end of a 260 dp area inset 70 dp from
            // the start.
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(260.dp)
                .padding(start = 70.dp), contentAlignment = Alignment.BottomEnd) {
                Text(event.group, modifier = Modifier, color = Color.DarkGray, fontSize = 160.sp, fontWeight = FontWeight.ExtraBold)
            }
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Column(modifier = Modifier.padding(top = 13.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        // With the room's weight of .85, the title takes about 2.15/3, roughly 72
                        // percent, of the row width.
                        Text(event.title,
                            fontSize = 23.sp, fontWeight = FontWeight.Bold, modifier = Modifier
                                .padding(start = 30.dp)
                                .weight(2.15f))
                        Text(event.room,
                            fontSize = 23.sp, fontWeight = FontWeight.SemiBold, color = Color.LightGray, textAlign = TextAlign.Right, modifier = Modifier
                                .padding(end = 30.dp)
                                .weight(.85f))
                    }

                    Text("De $startFormat à $endFormat", modifier = Modifier.padding(start = 30.dp, top = 10.dp))
                    Text("Par ${event.prof}", modifier = Modifier.padding(start = 30.dp, top = 5.dp))

                    Box(contentAlignment = Alignment.TopStart) {
                        Column {
                            // The animated height is applied only while the panel is open, and the
                            // box wraps its text when closed. So opening grows the panel from its
                            // current animated value, while closing drops it straight back to the
                            // height of its label.
                            Box(modifier = if (pureDataOpen) { Modifier.fillMaxWidth().height(sheetHeight)} else { Modifier.fillMaxWidth()}
                                .padding(start = 29.dp, top = 35.dp, bottom = 35.dp, end = 30.dp)
                                .clip(RoundedCornerShape(15.dp))
                                .background(toColor("#3c3f41"))
                                .clickable {
                                    // Flipping the flag changes the text, the font size and the
                                    // height target together.
                                    pureDataOpen = !pureDataOpen
                                }) {
                                Box(modifier = Modifier.verticalScroll(state)) {
                                    // Each "\n\n" is removed outright, so "a\n\nb" becomes "ab"
                                    // and "\n\n\n" leaves a single newline.
                                    Text(if (pureDataOpen) {event.pureData.replace("\n\n", "")} else { "Voir les données brutes" } , fontSize = if (pureDataOpen) { 12 } else { 15 }.sp, color = Color.Gray, modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(20.dp))
                                }
                            }
                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceBetween) {
                                Text("Ressource ${event.type}", fontSize = 14.sp, color = Color.Gray, modifier = Modifier
                                    .padding(start = 30.dp, bottom = 20.dp))
                                // With stuYear 2, td 1 and tp "a", this reads "BUT2-TD1-TPA",
                                // since only tp is uppercased.
                                Text("BUT${settings.stuYear}-TD${settings.td}-TP${settings.tp.uppercase()}", fontSize = 14.sp, color = Color.Gray, modifier = Modifier
                                    .padding(end = 30.dp, bottom = 20.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}
