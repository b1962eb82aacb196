/*
 * Stores the user's coach notification switches in one private preferences file and reads them
 * back as a CoachNotificationSettings. Each setter writes one key.
 */
package app.alvovel.notif

import android.content.Context

object CoachNotificationPrefs {
    private const val FILE = "alvovel_coach_notifications"
    private const val ENABLED = "enabled"
    private const val MORNING = "morning"
    private const val OPPORTUNITY = "opportunity"
    private const val EVENING = "evening"

    fun read(context: Context): CoachNotificationSettings {
        val preferences = context.applicationContext
            .getSharedPreferences(FILE, Context.MODE_PRIVATE)
        // The master switch defaults to off while each moment defaults to on. The quiet window is
        // not stored, so it always keeps its data-class defaults.
        return CoachNotificationSettings(
            enabled = preferences.getBoolean(ENABLED, false),
            morning = preferences.getBoolean(MORNING, true),
            opportunity = preferences.getBoolean(OPPORTUNITY, true),
            evening = preferences.getBoolean(EVENING, true)
        )
    }

    fun setEnabled(context: Context, value: Boolean) = edit(context, ENABLED, value)
    fun setMorning(context: Context, value: Boolean) = edit(context, MORNING, value)
    fun setOpportunity(context: Context, value: Boolean) = edit(context, OPPORTUNITY, value)
    fun setEvening(context: Context, value: Boolean) = edit(context, EVENING, value)

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following read already sees the value.
     */
    private fun edit(context: Context, key: String, value: Boolean) {
        context.applicationContext
            .getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(key, value)
            .apply()
    }
}
