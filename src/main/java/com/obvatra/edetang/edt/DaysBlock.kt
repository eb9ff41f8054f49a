/*
 * Draws the timetable's header row of day labels in Compose. DaysBlock builds one timestamp per
 * displayed day, starting from the given date, then converts each back to a Paris local date to
 * render an equal-width column. Each label shows a short French weekday and the day number. The
 * month and a two-digit year are added only when they differ from today's, and today's column is
 * tinted.
 */
package com.obvatra.edetang.edt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * En-tête des jours de l'emploi du temps (EDT).
 * Affiche une colonne par jour avec son nom et sa date ; le jour courant est mis en couleur.
 */
@OptIn(ExperimentalTime::class)
@Composable
fun DaysBlock (state: EdtState, daysBlockSize: Pair<Dp, Dp>, date: LocalDateTime, page: Int) {
    // Fuseau horaire (il faudrait faire quelque chose pour les fuseaux étrangers !)
    val tz = TimeZone.of("Europe/Paris")
    
    // Liste des jours, en millisecondes
    val dayList = mutableListOf<Long>()

    // Ajout des jours (date de base + 0/1/2... jours)
    for (i in 0..<state.weekDays) {
        // Day i after the base date is fixed at 01:00 Paris time and stored as epoch milliseconds,
        // and converting it back with the same zone gives that calendar date.
        dayList.add(
            date.date.plus(DatePeriod(days = i)).atTime(hour = 1, minute = 0)
                .toInstant(tz).toEpochMilliseconds()
        )
    }

    // Maps a Monday-based index from 0 to 6 to a French short name, and any other value, including
    // 6, gives "Dim".
    val dayName = { day: Int ->
        when (day) {
            0 -> "Lun"
            1 -> "Mar"
            2 -> "Mer"
            3 -> "Jeu"
            4 -> "Ven"
            5 -> "Sam"
            else -> "Dim"
        }
    }

    // Pads to two digits, so 3 gives "03" while 12 stays "12".
    val twoDigits: (Int) -> String = { value -> if (value>9) value.toString() else "0$value" }

    Box(contentAlignment = Alignment.TopStart, modifier = Modifier
        .fillMaxWidth()
        .height(daysBlockSize.second).padding(start = 0.dp, end = 10.dp, top = 0.dp, bottom = 0.dp)) {
            Row (horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                for (time in dayList) {
                    val instant = Instant.fromEpochMilliseconds(time)
                    val tmpDate = instant.toLocalDateTime(tz)
                    // Weight 1f gives every day an equal share of the row width.
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        // Today is read from the system clock each time a column is composed, and
                        // it drives both the label suffixes and the highlight.
                        val todayDate = Clock.System.now().toLocalDateTime(tz)
                        // If today is in March 2024, 3 February 2025 reads "Lun 3/02/25": month
                        // ordinal 1 plus one gives 02, and 2025 minus 2000 gives 25.
                        Text(
                            "${dayName(tmpDate.dayOfWeek.isoDayNumber-1)} ${tmpDate.day}${(if (tmpDate.month != todayDate.month) "/"+twoDigits(tmpDate.month.ordinal+1) else "")}${(if (tmpDate.year != todayDate.year) "/"+(tmpDate.year-2000).toString() else "")}",
                            modifier = Modifier.fillMaxWidth(),
                            color = if (tmpDate.date == todayDate.date) toColor("#a9cbfa") else MaterialTheme.colorScheme.onBackground,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
    }
}
