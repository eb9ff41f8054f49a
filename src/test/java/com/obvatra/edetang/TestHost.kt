package com.obvatra.edetang

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.russhwolf.settings.SettingsInitializer
import java.io.File
import java.nio.file.Files
import kotlin.time.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.todayIn
import stubs.StubServer

// The host's part that Robolectric skips: androidx.startup would hand the settings library its context
// and start WorkManager (here the test one, running work at once).
fun startHost(): Context {
    val context = ApplicationProvider.getApplicationContext<Context>()
    SettingsInitializer().create(context)
    WorkManagerTestInitHelper.initializeTestWorkManager(
        context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
    )
    return context
}

// Serves the given files (path to text) from a new folder on a loopback port.
fun serve(files: Map<String, String>): StubServer {
    val root = Files.createTempDirectory("stub").toFile()
    files.forEach { (path, text) -> File(root, path).apply { parentFile.mkdirs() }.writeText(text) }
    return StubServer(root)
}

// Saves the student's class and points the year's calendar at the given address.
fun setClass(year: String, td: String, tp: String, calendarUrl: String) = Settings().apply {
    stuYear = year
    this.td = td
    this.tp = tp
    but1 = calendarUrl
    but2 = calendarUrl
    but3 = calendarUrl
}

// The Monday of the week the app opens on: this week, or the next one on a weekend (as initApp does).
fun shownMonday(): LocalDate {
    val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
    val monday = today.minus(DatePeriod(days = today.dayOfWeek.ordinal - DayOfWeek.MONDAY.ordinal))
    return if (isItWeekEnd()) monday.plus(DatePeriod(days = 7)) else monday
}

private fun icsTime(day: LocalDate, hour: Int, minute: Int): String =
    day.atTime(hour, minute).toInstant(TimeZone.of("Europe/Paris")).toString()
        .replace("-", "").replace(":", "")

// One event of the shown week, its day counted from Monday and its times in Paris time.
fun vevent(summary: String, description: String, location: String, day: Int, from: Pair<Int, Int>, to: Pair<Int, Int>): String {
    val date = shownMonday().plus(DatePeriod(days = day))
    return "BEGIN:VEVENT\r\nDTSTAMP:20260101T000000Z\r\nDTSTART:${icsTime(date, from.first, from.second)}\r\n" +
        "DTEND:${icsTime(date, to.first, to.second)}\r\nSUMMARY:$summary\r\nLOCATION:$location\r\n" +
        "DESCRIPTION:${description.replace("\n", "\\n")}\r\nUID:$summary-$day-${from.first}-$location\r\nEND:VEVENT\r\n"
}

fun calendar(vararg events: String) =
    "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Test//FR\r\n${events.joinToString("")}END:VCALENDAR\r\n"

// Waits until the loading overlay is gone and the app bar animation is over.
fun ComposeTestRule.waitForLoad() {
    waitForIdle()
    waitUntil(20_000) { onAllNodesWithText("Chargement des données...").fetchSemanticsNodes().isEmpty() }
    mainClock.advanceTimeBy(3_000)
}
