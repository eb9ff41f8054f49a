/*
 * Checks the update flow against a stub server that hosts an announcement JSON and an APK. Each
 * test points Settings().updateUrl at one announcement, launches MainActivity and waits up to 20
 * seconds for the resulting UI. The tests cover downloading the APK and handing it to the package
 * installer, and closing the sheet when the download fails or the scrim is tapped. They also cover
 * two announcements that show no update sheet: a deactivated one, which replaces the timetable,
 * and one whose version is the app's own.
 */
package com.obvatra.edetang

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class UpdateTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Builds the announcement JSON. The url field is relative to the announcement's path: the
     * first test serves "app.apk" next to /u/new.json and expects /u/app.apk to be fetched.
     */
    private fun announce(version: String, apk: String = "app.apk", deactivated: Boolean = false) =
        """{"version":"$version","url":"$apk","changelog":"Rappels avant cours","forced":false,"deactivated":$deactivated}"""

    // Starts the app with the update announcement read from path on the server.
    private fun launch(server: stubs.StubServer, path: String): ActivityScenario<MainActivity> {
        // The URL must be stored before launch, so that the check started with the activity reads
        // this announcement.
        Settings().updateUrl = server.url + path
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun ActivityScenario<MainActivity>.activity(): MainActivity {
        // onActivity runs its block on the main thread and returns only after it, so the lateinit
        // is set by the time the function returns.
        lateinit var activity: MainActivity
        onActivity { activity = it }
        return activity
    }

    @Test
    fun newerVersionIsDownloadedAndHandedToTheInstaller() {
        val context = startHost()
        serve(mapOf("/u/new.json" to announce("1.1.0"), "/u/app.apk" to "APK!")).use { server ->
            launch(server, "/u/new.json").use { scenario ->
                compose.waitUntilAtLeastOneExists(hasText("Mise à jour disponible"), 20_000)
                compose.onNodeWithText("version 1.1.0", substring = true).assertExists()
                compose.onNodeWithText("Rappels avant cours").assertExists()
                compose.onNodeWithText("Mettre à jour").performClick()
                val activity = scenario.activity()
                // Robolectric queues work on a paused main looper, so each poll drains it before
                // asking whether the install intent has been started.
                compose.waitUntil(20_000) { idleMainLooper(); shadowOf(activity).peekNextStartedActivity() != null }
                val install = shadowOf(activity).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, install.action)
                assertEquals("application/vnd.android.package-archive", install.type)
                // The APK is exposed through the app's FileProvider rather than as a file path,
                // which is why the installer also needs the read-grant flag checked next.
                assertEquals("content://com.obvatra.edetang.fileprovider/updates/update.apk", install.data.toString())
                assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
                assertEquals("APK!", File(context.cacheDir, "update.apk").readText())
                // The served body "APK!" is 4 bytes, so a complete download reads 4 o of 4 o at
                // 100%.
                compose.onNodeWithText("100% 4 o / 4 o").assertExists()
            }
        }
    }

    @Test
    fun missingApkClosesTheSheet() {
        startHost()
        // missing.apk is not among the served files, so the stub answers 404 and the download
        // fails, which must close the sheet.
        serve(mapOf("/new.json" to announce("2.0.0", "missing.apk"))).use { server ->
            launch(server, "/new.json").use {
                compose.waitUntilAtLeastOneExists(hasText("Mettre à jour"), 20_000)
                compose.onNodeWithText("Mettre à jour").performClick()
                compose.waitUntilDoesNotExist(hasText("Mise à jour disponible"), 20_000)
            }
        }
    }

    @Test
    fun anOptionalUpdateCanBeDismissed() {
        startHost()
        serve(mapOf("/new.json" to announce("2.0.0"))).use { server ->
            launch(server, "/new.json").use {
                compose.waitUntilAtLeastOneExists(hasText("Mettre à jour"), 20_000)
                // A tap on the scrim above the sheet
                compose.onNodeWithContentDescription("Close sheet").performSemanticsAction(SemanticsActions.OnClick)
                compose.waitUntilDoesNotExist(hasText("Mise à jour disponible"), 20_000)
            }
        }
    }

    @Test
    fun deactivationReplacesTheAppAndOwnVersionOffersNothing() {
        startHost()
        serve(mapOf("/off.json" to announce("1.0.0", deactivated = true), "/same.json" to announce("1.0.0"))).use { server ->
            launch(server, "/off.json").use {
                // The deactivated announcement carries the same version as the one that offers
                // nothing, so this screen comes from the flag alone and not from a newer version.
                compose.waitUntilAtLeastOneExists(hasText("Gardavik est désactivée"), 20_000)
                compose.onNodeWithText("Emploi du temps").assertDoesNotExist()
            }
            launch(server, "/same.json").use { scenario ->
                // The announcement is read once the activity's check is over
                val scope = scenario.activity().lifecycleScope
                compose.waitUntil(20_000) { idleMainLooper(); scope.coroutineContext.job.children.none() }
                // Two requests means one announcement fetch per launch, so neither launch
                // downloaded an APK.
                assertEquals(2, server.requests.get())
                compose.onNodeWithText("Mise à jour disponible").assertDoesNotExist()
                compose.onNodeWithText("Emploi du temps").assertExists()
            }
        }
    }
}
