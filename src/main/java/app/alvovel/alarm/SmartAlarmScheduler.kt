/*
 * Computes the next ring time from the stored target and window and registers it through
 * AlarmManager.setAlarmClock as a broadcast to SmartAlarmReceiver. It records the window start and
 * deadline in SmartAlarmStore. advanceTo later moves the ring and the stored deadline earlier, and
 * cancel removes the alarm and zeroes both times. Every call builds the same broadcast with the
 * same request code, so each one replaces or cancels the single alarm.
 */
package app.alvovel.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import app.alvovel.ui.appLaunchIntent

import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId

/**
 * Puts the phone smart alarm on the system alarm clock: it rings at the target time at the latest,
 * and earlier when [advanceTo] moves it into the wake window before it.
 */
object SmartAlarmScheduler {
    private const val REQUEST_CODE = 4301
    private const val PI_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    /** Exact alarms need the user's grant from API 31 (S) on. */
    fun canScheduleExactAlarms(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            alarmManager(context).canScheduleExactAlarms()

    /**
     * Schedules the next target time whose whole window still lies ahead of [nowMs], so a window
     * already open (or an alarm that rang early inside it) moves the alarm to the next day.
     * Returns false when the platform refused the alarm; nothing is then stored as scheduled.
     */
    fun schedule(context: Context, store: SmartAlarmStore, nowMs: Long = System.currentTimeMillis()): Boolean {
        val zone = ZoneId.systemDefault()
        // Splits the minutes into hour and minute: 450 gives 07:30. LocalTime.of throws for values
        // outside 0..1439.
        val target = LocalTime.of(store.targetMinutes / 60, store.targetMinutes % 60)
        val windowMs = store.windowMinutes * 60_000L
        var date = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate()
        var deadline = date.atTime(target).atZone(zone).toInstant().toEpochMilli()
        // Example: target 07:00 with a 30-minute window. At 06:40 today's window opened at 06:30,
        // so the loop moves to tomorrow 07:00. At 06:20 today's 07:00 stays. A window starting
        // exactly now also counts as open.
        while (deadline - windowMs <= nowMs) {
            date = date.plusDays(1)
            deadline = date.atTime(target).atZone(zone).toInstant().toEpochMilli()
        }
        // On refusal the previous alarm is cancelled and both stored times are cleared, so the
        // store does not describe an alarm the platform lacks.
        if (!setAlarmAt(context, deadline)) {
            cancel(context, store)
            return false
        }
        store.scheduledWindowStartMs = deadline - windowMs
        store.scheduledDeadlineMs = deadline
        return true
    }

    /** Rings at [atMs] instead; the window closes there, so the early wake happens once. */
    fun advanceTo(context: Context, store: SmartAlarmStore, atMs: Long) {
        // Only the deadline moves; the window start stays. If the platform refuses, the old ring
        // time and deadline remain.
        if (setAlarmAt(context, atMs)) store.scheduledDeadlineMs = atMs
    }

    fun cancel(context: Context, store: SmartAlarmStore) {
        runCatching { alarmManager(context).cancel(operation(context)) }
        store.scheduledWindowStartMs = 0L
        store.scheduledDeadlineMs = 0L
    }

    /**
     * runCatching turns any exception from the alarm manager, such as a SecurityException without
     * the exact-alarm grant, into false.
     */
    private fun setAlarmAt(context: Context, atMs: Long): Boolean = runCatching {
        // The show intent is what the system opens when the user taps its displayed alarm-clock
        // entry.
        val show = PendingIntent.getActivity(context, REQUEST_CODE, appLaunchIntent(context), PI_FLAGS)
        alarmManager(context).setAlarmClock(AlarmManager.AlarmClockInfo(atMs, show), operation(context))
    }.isSuccess

    private fun operation(context: Context): PendingIntent =
        PendingIntent.getBroadcast(context, REQUEST_CODE, Intent(context, SmartAlarmReceiver::class.java), PI_FLAGS)

    private fun alarmManager(context: Context): AlarmManager =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
}
