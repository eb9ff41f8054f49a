package com.obvatra.edetang

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class EventSheetTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun tappingAnEventShowsItsSheet() {
        startHost()
        val ics = calendar(vevent("R1-02", "BUT1\nTPC\nLEROY Luc", "B014", 1, 10 to 15, 12 to 0))
        serve(mapOf("/edt.ics" to ics)).use { server ->
            setClass("1", "2", "C", "${server.url}/edt.ics")
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.waitForLoad()
                compose.onNodeWithText("Dev Interfaces Web").performClick()
                compose.waitForIdle()
                // The block and the sheet both show the name and the room
                compose.onAllNodesWithText("Dev Interfaces Web").assertCountEquals(2)
                compose.onAllNodesWithText("B014").assertCountEquals(2)
                for (text in listOf("De 10:15 à 12:00", "Par LEROY Luc", "Ressource R1-02", "BUT1-TD2-TPC", "TP")) {
                    compose.onNodeWithText(text).assertExists()
                }
                // The raw event holds its UID (summary-day-hour-room), shown nowhere else
                val uid = "R1-02-1-10-B014"
                compose.onNodeWithText(uid, substring = true).assertDoesNotExist()
                compose.onNodeWithText("Voir les données brutes").performClick()
                compose.waitForIdle()
                compose.onNodeWithText(uid, substring = true).assertExists()
            }
        }
    }
}
