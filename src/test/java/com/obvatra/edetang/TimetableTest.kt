/*
 * Drives the timetable screen end to end against a local stub server: each test starts the host,
 * serves an iCalendar file, stores a class setting that points at it and launches MainActivity.
 * The first test checks which of the week's events appear, pages to the next week and back, and
 * refreshes after the served file changes on disk. The second checks that with no class chosen the
 * app asks for setup and never contacts the server.
 */
package com.obvatra.edetang

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TimetableTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Fails unless exactly one node shows this full text. Used as a method reference over lists of
     * expected labels.
     */
    private fun shows(text: String) = compose.onNodeWithText(text).assertExists()

    @Test
    fun showsTheClassWeekChangesWeeksAndRefreshes() {
        startHost()
        // Day offsets count from the start of the current week. Offsets 0 to 3 fall in the visible
        // week, while 8 lands in the next week, so R1-02 only appears after one swipe.
        val events = arrayOf(
            vevent("R1-01", "BUT1\nDUPONT Jean", "Amphi A", 0, 8 to 0, 10 to 0),
            vevent("R1-04", "BUT1\nTD2", "B101", 1, 10 to 0, 12 to 0),
            vevent("R1-05", "BUT1\nTPC\nLEROY Luc", "C202", 2, 14 to 0, 16 to 0),
            vevent("R1-10", "BUT1\nTPD", "D303", 3, 8 to 0, 10 to 0),
            vevent("R1-02", "BUT1\nTPC", "F505", 8, 8 to 0, 10 to 0),
            // Saturday: the grid has no column for it
            vevent("R1-03", "BUT1\nTPC", "S606", 5, 8 to 0, 10 to 0),
        )
        serve(mapOf("edt.ics" to calendar(*events))).use { server ->
            setClass("1", "2", "C", "${server.url}/edt.ics")
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.waitForLoad()
                // With the class set to 1, 2, C, the TD2 and TPC events are expected to show,
                // while the TPD event at D303 must stay hidden, as the next assertions require.
                listOf("Dev/Algo", "Amphi A", "Systèmes", "B101", "Bases de Données", "C202").forEach(::shows)
                compose.onNodeWithText("Anglais").assertDoesNotExist()
                compose.onNodeWithText("D303").assertDoesNotExist()
                compose.onNodeWithText("S606").assertDoesNotExist()
                compose.onNodeWithText("Dev Interfaces Web").assertDoesNotExist()

                // A left swipe on the root moves the grid forward one week, so this week's
                // Dev/Algo must vanish and next week's R1-02 must appear.
                compose.onRoot().performTouchInput { swipeLeft() }
                compose.waitForIdle()
                shows("Dev Interfaces Web")
                compose.onNodeWithText("Dev/Algo").assertDoesNotExist()
                compose.onNodeWithContentDescription("Aujourd'hui").performClick()
                compose.waitForIdle()
                shows("Dev/Algo")

                // The stub reads files from its root on each request, so rewriting the file
                // changes the next answer. The added Friday event shows only if Actualiser really
                // fetches again.
                File(server.root, "edt.ics").writeText(calendar(*events, vevent("R1-06", "BUT1\nTPC", "E404", 4, 16 to 0, 18 to 0)))
                compose.onNodeWithContentDescription("Actualiser").performClick()
                compose.waitForLoad()
                shows("Maths Discrètes")
                shows("E404")
            }
        }
    }

    @Test
    fun withNoClassThePromptShowsAndNothingLoads() {
        startHost()
        serve(mapOf("edt.ics" to calendar())).use { server ->
            setClass("1", "none", "C", "${server.url}/edt.ics")
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.waitForLoad()
                compose.onNodeWithText("Configurez vos informations", substring = true).assertExists()
                compose.onNodeWithContentDescription("Actualiser").assertIsNotEnabled()
                // Zero requests proves that no fetch was attempted, not merely that nothing was
                // drawn.
                assertEquals(0, server.requests.get())
            }
        }
    }
}
