package com.obvatra.edetang

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@RunWith(AndroidJUnit4::class)
class ClassNotificationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun notifications(context: Context) =
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    // Runs the worker once, the main thread doing its part meanwhile.
    private fun runWorker(context: Context): Result {
        val work = TestListenableWorkerBuilder<ClassNotificationWorker>(context).build().startWork()
        compose.waitUntil(20_000) { idleMainLooper(); work.isDone }
        return work.get()
    }

    @Test
    fun startChecksTheTimetableWhileRemindersAreOn() {
        val context = startHost()
        val lastData = Settings(context.filesDir.toPath().toString())
        serve(mapOf("/cal.ics" to calendar())).use { server ->
            Settings().apply { isAlertSystemEnabled = true; but1 = "${server.url}/cal.ics" }
            ActivityScenario.launch(MainActivity::class.java).use {
                // Saved after the notification is posted
                compose.waitUntil(20_000) { idleMainLooper(); lastData.getLastData() == calendar() }
            }
        }
        assertEquals(1, notifications(context).size)
        Settings().isAlertSystemEnabled = false
        ActivityScenario.launch(MainActivity::class.java).close()
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("classReminders").get()
        assertEquals(WorkInfo.State.CANCELLED, work.single().state)
    }

    @Test
    fun sameTimetableRemindersOffOrFailedFetchPostNothing() {
        val context = startHost()
        val settings = Settings(context.filesDir.toPath().toString())
        serve(mapOf("/cal.ics" to calendar())).use { server ->
            settings.but1 = "${server.url}/cal.ics"
            settings.setLastData(calendar())
            // Reminders off: nothing is fetched
            assertEquals(Result.success(), runWorker(context))
            assertEquals(0, server.requests.get())
            // On, with the timetable seen last time: no notification
            settings.isAlertSystemEnabled = true
            assertEquals(Result.success(), runWorker(context))
            assertEquals(1, server.requests.get())
            // Server gone: WorkManager is asked to retry
            server.close()
            assertEquals(Result.retry(), runWorker(context))
        }
        assertEquals(0, notifications(context).size)
    }
}
