package com.obvatra.edetang

import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val ics = calendar(vevent("R1-02", "BUT1\nTPC\nLEROY Luc", "B014", 1, 10 to 15, 12 to 0))

    @Test
    fun settingTheClassSavesItAndLoadsItsEvents() {
        startHost()
        serve(mapOf("/edt.ics" to ics)).use { server ->
            Settings().but1 = "${server.url}/edt.ics"
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.waitForLoad()
                compose.onNodeWithContentDescription("Paramètres").performClick()
                compose.onNodeWithText("Votre TD-TP").performClick()
                // An empty TP saves nothing and keeps the panel open (a tap outside the card would
                // close it, so the button is scrolled into view first)
                compose.onNodeWithText("Toucher").performScrollTo().performClick()
                compose.onNodeWithText("Votre classe").assertExists()
                assertEquals("none", Settings().td)

                compose.onNodeWithText("Année").performTextReplacement("1")
                compose.onNodeWithText("TP").performTextReplacement("c")
                compose.onNodeWithText("Toucher").performScrollTo().performClick()
                compose.waitForLoad()
                Settings().run { assertEquals(listOf("2", "C", "1"), listOf(td, tp, stuYear)) }
                compose.onNodeWithText("Votre classe").assertDoesNotExist()
                compose.onNodeWithText("Dev Interfaces Web").assertIsEnabled()

                // Events can't be tapped while the settings show
                compose.onNodeWithContentDescription("Paramètres").performClick()
                compose.onNodeWithText("Dev Interfaces Web").assertIsNotEnabled()
                // This tap lands on the dimmed layer over the gear, which closes the settings too
                compose.onNodeWithContentDescription("Paramètres").performClick()
                compose.onNodeWithText("Dev Interfaces Web").performClick()
                compose.onNodeWithText("Voir les données brutes").assertExists()
            }
        }
    }

    @Test
    fun aChangedTpStillCountsAfterTheYearIsRetyped() {
        startHost()
        serve(mapOf("/edt.ics" to ics)).use { server ->
            setClass("1", "2", "C", "${server.url}/edt.ics")
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.waitForLoad()
                compose.onNodeWithContentDescription("Paramètres").performClick()
                compose.onNodeWithText("Votre TD-TP").performClick()
                compose.onNodeWithText("TP").performTextReplacement("D")
                // The year retyped as it was
                compose.onNodeWithText("Année").performTextClearance()
                compose.onNodeWithText("Année").performTextInput("1")
                compose.onNodeWithText("Toucher").performScrollTo().performClick()
                compose.waitForLoad()
                compose.onNodeWithText("Paramètres").assertDoesNotExist()
                assertEquals("D", Settings().tp)
                assertEquals(2, server.requests.get())
            }
        }
    }

    // Grid lines have no semantics, so they are counted in a screenshot: the pixels unlike the
    // background (as at the left edge) on a line right of the "16h" label, where there is no event
    // and no break hatching, so only the vertical grid lines can differ.
    private fun gridPixels(): Int {
        val label = compose.onNodeWithText("16h").fetchSemanticsNode().boundsInRoot
        val screen = compose.onAllNodes(isRoot())[0].captureToImage().asAndroidBitmap()
        val y = label.center.y.toInt()
        return (label.right.toInt() + 1..<screen.width).count { screen.getPixel(it, y) != screen.getPixel(0, y) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun uncheckedGridHasNoLinesAtNextStart() {
        startHost()
        serve(mapOf("/edt.ics" to ics)).use { server ->
            setClass("1", "2", "C", "${server.url}/edt.ics")
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.waitForLoad()
                assertTrue(gridPixels() > 0)
                compose.onNodeWithContentDescription("Paramètres").performClick()
                compose.onAllNodes(isToggleable())[0].performClick()
                assertFalse(Settings().linesDisplayed)
            }
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.waitForLoad()
                assertEquals(0, gridPixels())
            }
        }
    }
}
