/*
 * Decides in a background job whether a coach notification is due for today's grounding snapshot,
 * and posts it. doWork reads the snapshot, takes the moment from the input data or from the policy
 * for the current time, and checks eligibility against the settings and a per-day history kept in
 * private preferences. It then posts, and afterwards records the moment key, the semantic
 * fingerprint and the proactive count. post swallows its own failures, so the history advances
 * even when no notification appears.
 */
package app.alvovel.notif

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import app.alvovel.R
import app.alvovel.analytics.CoachGroundingStore
import app.alvovel.analytics.GuidedDayExperience
import app.alvovel.ui.appLaunchIntent
import app.alvovel.ui.alvovelDisplayText

import java.time.LocalDate
import java.time.LocalTime

/**
 * Posts the coach notification for the requested or currently due lifecycle moment
 * of today's grounding snapshot, at most once per moment and day.
 */
class CoachLifecycleWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {
    override fun doWork(): Result {
        // With no stored snapshot there is nothing to say, and success is returned so WorkManager
        // does not retry.
        val snapshot = CoachGroundingStore.read(applicationContext)
            ?: return Result.success()
        val today = LocalDate.now().toString()
        // LocalDate.toString gives ISO yyyy-MM-dd, so the snapshot's day must use the same form,
        // and a snapshot from another day is ignored.
        if (snapshot.day != today) return Result.success()
        // A missing mode falls back to evaluate; an unknown mode string also reaches the else
        // branch, where the policy may return null and the job ends.
        val storedMode = inputData.getString(KEY_MODE) ?: MODE_EVALUATE
        val moment = when (storedMode) {
            MODE_WARMUP -> CoachLifecycleMoment.WARMUP
            MODE_RESPONSE -> CoachLifecycleMoment.RESPONSE
            else -> CoachLifecyclePolicy.moment(snapshot, LocalTime.now())
                ?: return Result.success()
        }
        val now = LocalTime.now()
        val preferences = applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The day field marks which date proactiveCount was counted for.
        val history = CoachLifecyclePolicy.History(
            day = preferences.getString(KEY_PROACTIVE_DAY, null),
            proactiveCount = preferences.getInt(KEY_PROACTIVE_COUNT, 0),
            semanticFingerprint = preferences.getString(KEY_FINGERPRINT, null)
        )
        val eligible = CoachLifecyclePolicy.allowed(
            moment = moment,
            snapshot = snapshot,
            settings = CoachNotificationPrefs.read(applicationContext),
            now = now,
            nowEpochSec = System.currentTimeMillis() / 1000L,
            history = history
        )
        if (!eligible) return Result.success()
        val key = "${snapshot.day}:${moment.name}"
        // The key joins the day and the moment name, such as the day followed by ":MORNING". Only
        // the latest key is stored, so this blocks an immediate repeat of a moment but not one
        // separated by a different moment.
        if (preferences.getString(KEY_LAST, null) == key) return Result.success()
        post(snapshot, moment)
        // The projection is used here only for its semanticFingerprint, which the next run passes
        // back into the policy's history.
        val grounded = GuidedDayExperience.project(snapshot)
        // WARMUP and RESPONSE posts never raise the proactive count.
        val proactive = moment in setOf(
            CoachLifecycleMoment.MORNING,
            CoachLifecycleMoment.OPPORTUNITY,
            CoachLifecycleMoment.EVENING
        )
        // A stored count of 2 for the same day becomes 3 after an EVENING post, while a count left
        // from an earlier day restarts, giving 1.
        val previousCount = history.proactiveCount.takeIf {
            history.day == snapshot.day
        } ?: 0
        preferences.edit()
            .putString(KEY_LAST, key)
            .putString(KEY_FINGERPRINT, grounded.semanticFingerprint)
            .putString(KEY_PROACTIVE_DAY, snapshot.day)
            .putInt(
                KEY_PROACTIVE_COUNT,
                previousCount + if (proactive) 1 else 0
            )
            .apply()
        return Result.success()
    }

    private fun post(snapshot: CoachGroundingStore.Snapshot, moment: CoachLifecycleMoment) {
        // Any exception while building or posting is dropped, so doWork still records the moment
        // as sent.
        runCatching {
            val compat = NotificationManagerCompat.from(applicationContext)
            // runCatching is inline, so this return leaves post entirely, and no channel or
            // notification is created.
            if (!compat.areNotificationsEnabled()) return
            ensureChannel()
            // Request code 5100 plus the moment ordinal gives each moment its own PendingIntent,
            // so FLAG_UPDATE_CURRENT only replaces that moment's extras.
            val intent = PendingIntent.getActivity(
                applicationContext,
                5100 + moment.ordinal,
                appLaunchIntent(applicationContext),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            val body = applicationContext.alvovelDisplayText(CoachLifecyclePolicy.message(moment, snapshot))
            val notification = NotificationCompat.Builder(applicationContext, CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_heart)
                .setContentTitle(applicationContext.alvovelDisplayText(CoachLifecyclePolicy.title(moment, snapshot)))
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build()
            // Each non-RESPONSE moment reuses its id, so a new post for that moment replaces the
            // one still shown.
            val notificationId = if (moment == CoachLifecycleMoment.RESPONSE) {
                RESPONSE_NOTIFICATION_ID
            } else {
                5100 + moment.ordinal
            }
            compat.notify(
                notificationId,
                notification
            )
        }
    }

    private fun ensureChannel() {
        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager
        // The channel is created on the first post and skipped once it exists.
        if (manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, "Alvovel Coach", NotificationManager.IMPORTANCE_DEFAULT).apply {
                    description = "Timely guidance from your settled Alvovel body model."
                }
            )
        }
    }

    /**
     * KEY_MODE and the MODE values are public for building the worker's input data; the other keys
     * name its private storage.
     */
    companion object {
        const val KEY_MODE = "mode"
        const val MODE_EVALUATE = "evaluate"
        const val MODE_WARMUP = "warmup"
        const val MODE_RESPONSE = "response"
        const val RESPONSE_NOTIFICATION_ID = 5_102
        private const val CHANNEL = "alvovel_coach"
        private const val PREFS = "alvovel_coach_lifecycle"
        private const val KEY_LAST = "last_notification"
        private const val KEY_FINGERPRINT = "last_semantic_fingerprint"
        private const val KEY_PROACTIVE_DAY = "proactive_day"
        private const val KEY_PROACTIVE_COUNT = "proactive_count"
    }
}
