/*
 * Carries the coach notification switches plus a quiet window in minutes after midnight.
 */
package app.alvovel.notif

data class CoachNotificationSettings(
    val enabled: Boolean,
    val morning: Boolean,
    val opportunity: Boolean,
    val evening: Boolean,
    val quietStartMinute: Int = 23 * 60,
    val quietEndMinute: Int = 7 * 60
)
