/*
 * Schedules CoachLifecycleWorker runs through WorkManager: a 30-minute periodic check, plus
 * one-off runs whose mode string marks plan evaluation, warm-up or workout response. Every job has
 * a unique name, so enqueueing again replaces the pending run instead of adding another.
 */
package app.alvovel.notif

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit

object CoachLifecycleScheduler {
    private const val PERIODIC = "alvovel-coach-lifecycle"
    private const val WARMUP = "alvovel-coach-warmup"
    private const val RESPONSE = "alvovel-coach-response"
    private const val EVALUATE = "alvovel-coach-evaluate"

    /**
     * UPDATE keeps a single periodic job under this name, so repeated calls do not add duplicates.
     */
    fun ensure(context: Context) {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            PERIODIC, ExistingPeriodicWorkPolicy.UPDATE,
            PeriodicWorkRequestBuilder<CoachLifecycleWorker>(30, TimeUnit.MINUTES).build()
        )
    }

    fun onPlanSettled(context: Context) {
        ensure(context)
        enqueue(context, EVALUATE, "evaluate", 0L)
    }

    fun onWorkoutStarted(context: Context) {
        enqueue(context, WARMUP, "warmup", 10L)
    }

    fun onWorkoutEnded(context: Context) {
        // Drops any pending warm-up prompt before queuing the response prompt 45 minutes out.
        WorkManager.getInstance(context).cancelUniqueWork(WARMUP)
        enqueue(context, RESPONSE, "response", 45L)
    }

    /** Cancels the scheduled response prompt and its visible notification. */
    fun onWorkoutResponseSaved(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(RESPONSE)
        NotificationManagerCompat.from(context)
            .cancel(5102)
    }

    /**
     * REPLACE cancels a pending job of the same name, so starting a second workout restarts the
     * 10-minute warm-up delay.
     */
    private fun enqueue(context: Context, name: String, mode: String, delayMinutes: Long) {
        val request = OneTimeWorkRequestBuilder<CoachLifecycleWorker>()
            .setInputData(workDataOf("mode" to mode))
            .setInitialDelay(delayMinutes, TimeUnit.MINUTES)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(name, ExistingWorkPolicy.REPLACE, request)
    }
}
