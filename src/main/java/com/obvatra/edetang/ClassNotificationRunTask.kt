/*
 * Fetches data from the URL built for the stored student year, passes the old and new data to
 * showNotificationResult on the main dispatcher, then stores the new data.
 */
package com.obvatra.edetang

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClassNotificationRunTask(
    private val worker: ClassNotificationWorker,
    private val settings: Settings,
    private val data: String
) {
    suspend fun run() {
        val url = settings.url(settings.stuYear)
        val newData = worker.fetch(url)

        withContext(Dispatchers.Main) {
            showNotificationResult(data, newData, worker)
        }

        // Runs only after withContext returns, so the new data is stored after the result has been
        // shown.
        settings.setLastData(newData)
    }
}
