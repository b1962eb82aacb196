/*
 * Runs when the system alarm clock fires. It posts a high-priority notification that plays the
 * default alarm sound and opens the app when tapped. Then, depending on whether the alarm is still
 * enabled, it either schedules the next morning through SmartAlarmScheduler or clears the stored
 * schedule.
 */
package app.alvovel.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat

import app.alvovel.R
import app.alvovel.ui.appLaunchIntent

/** Rings the phone smart alarm with an alarm-sound notification, then schedules the next morning. */
class SmartAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // A failure while posting is swallowed so that rescheduling below still runs; a lost
        // notification must not also lose the next morning's alarm.
        runCatching {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            // The channel is created once; an app cannot change a channel's sound after creation,
            // so the sound set here holds for the channel's lifetime.
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "Smart alarm", NotificationManager.IMPORTANCE_HIGH).apply {
                        setSound(sound, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build())
                    },
                )
            }
            val content = PendingIntent.getActivity(
                context, 0, appLaunchIntent(context), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            nm.notify(
                NOTIF_ID,
                NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_heart)
                    .setContentTitle("Time to wake up")
                    .setContentText("Your wake window has reached its moment.")
                    .setContentIntent(content)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSound(sound)
                    .setAutoCancel(true)
                    .build(),
            )
        }
        val store = SmartAlarmStore.from(context)
        // The disabled branch also zeroes the stored window and deadline, so nothing reads a stale
        // schedule.
        if (store.enabled) SmartAlarmScheduler.schedule(context, store) else SmartAlarmScheduler.cancel(context, store)
    }

    private companion object {
        const val CHANNEL_ID = "alvovel_smart_alarm"
        /**
         * With a fixed id, a later ring replaces this notification rather than adding a second
         * one.
         */
        const val NOTIF_ID = 4302
    }
}
