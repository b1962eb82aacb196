/*
 * Exposes one private SharedPreferences file as typed properties. These hold the user's switch,
 * target time and window length, and the window start and deadline that SmartAlarmScheduler
 * writes. Each getter reads the file and each setter commits with an asynchronous apply, so
 * separate instances see the same values.
 */
package app.alvovel.alarm

import android.content.Context
import android.content.SharedPreferences

/**
 * The phone smart alarm's settings and its scheduled wake window, kept in the
 * `alvovel_smart_alarm` preferences file. Times are epoch milliseconds; a deadline of 0 means no
 * alarm is scheduled.
 */
class SmartAlarmStore private constructor(private val prefs: SharedPreferences) {

    /**
     * Off by default; SmartAlarmReceiver reads it to choose between rescheduling and cancelling.
     */
    var enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_ENABLED, value).apply()

    /** The latest wake time, in minutes after midnight. */
    var targetMinutes: Int
        get() = prefs.getInt(KEY_TARGET_MINUTES, DEFAULT_TARGET_MINUTES)
        set(value) = prefs.edit().putInt(KEY_TARGET_MINUTES, value).apply()

    /** How long before the target the early wake may come. */
    var windowMinutes: Int
        get() = prefs.getInt(KEY_WINDOW_MINUTES, DEFAULT_WINDOW_MINUTES)
        set(value) = prefs.edit().putInt(KEY_WINDOW_MINUTES, value).apply()

    /**
     * Start of the scheduled wake window in epoch milliseconds, 0 when nothing is scheduled;
     * advanceTo leaves it unchanged.
     */
    var scheduledWindowStartMs: Long
        get() = prefs.getLong(KEY_WINDOW_START, 0L)
        set(value) = prefs.edit().putLong(KEY_WINDOW_START, value).apply()

    /** When the alarm rings at the latest; the window is [scheduledWindowStartMs, this). */
    var scheduledDeadlineMs: Long
        get() = prefs.getLong(KEY_DEADLINE, 0L)
        set(value) = prefs.edit().putLong(KEY_DEADLINE, value).apply()

    companion object {
        private const val FILE = "alvovel_smart_alarm"
        private const val KEY_ENABLED = "enabled"
        private const val KEY_TARGET_MINUTES = "target_minutes"
        private const val KEY_WINDOW_MINUTES = "window_minutes"
        private const val KEY_WINDOW_START = "scheduled_window_start_ms"
        private const val KEY_DEADLINE = "scheduled_deadline_ms"
        // Defaults give a 07:00 target (420 minutes) and a 30-minute window, so the first window
        // runs 06:30 to 07:00.
        private const val DEFAULT_TARGET_MINUTES = 7 * 60
        private const val DEFAULT_WINDOW_MINUTES = 30

        // Taking the application context keeps the store from holding an activity.
        fun from(context: Context): SmartAlarmStore =
            SmartAlarmStore(context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE))
    }
}
