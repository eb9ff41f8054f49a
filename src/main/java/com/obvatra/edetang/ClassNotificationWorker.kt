package com.obvatra.edetang

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

private const val CHANNEL_ID = "edt_changes"

/**
 * Background check of the timetable, run by WorkManager while "Rappels avant cours" is on.
 */
class ClassNotificationWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    suspend fun fetch(url: String): String = httpClient().use { fetchUrl(it, url) }

    override suspend fun doWork(): Result {
        // The same data path as the app, so both read and write the same last data.
        val settings = Settings(applicationContext.filesDir.toPath().toString())
        if (!settings.isAlertSystemEnabled) return Result.success()
        return try {
            ClassNotificationRunTask(this, settings, settings.getLastData()).run()
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}

/**
 * Posts a notification when the newly fetched timetable differs from the data seen before.
 */
fun showNotificationResult(data: String, newData: String, worker: ClassNotificationWorker) {
    if (data == newData) return
    val context = worker.applicationContext
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.createNotificationChannel(
        NotificationChannel(CHANNEL_ID, "Changements d'emploi du temps", NotificationManager.IMPORTANCE_DEFAULT)
    )
    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(android.R.drawable.ic_dialog_info)
        .setContentTitle("Emploi du temps modifié")
        .setContentText("Votre emploi du temps a changé, consultez-le.")
        .setAutoCancel(true)
        .build()
    manager.notify(1, notification)
}
