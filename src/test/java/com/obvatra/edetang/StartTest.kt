package com.obvatra.edetang

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startShowsTheAppBar() {
        startHost()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForLoad()
            compose.onNodeWithText("Emploi du temps").assertExists()
        }
    }

    @Test
    fun greetingNamesThePlatform() {
        assertEquals("Hello, Android 35!", Greeting().greet())
    }
}
