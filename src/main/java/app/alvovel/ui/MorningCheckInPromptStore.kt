package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences

/**
 * Per-day dismissal memory for the morning check-in prompt. Stores the last dismissed
 * day; a later day's string overwrites it.
 */
class MorningCheckInPromptStore private constructor(context: Context) {
    /**
     * The application context is used so the store holds no Activity reference.
     */
    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Only one day is stored, so dismissing a new day forgets the earlier one; a missing value
     * never matches.
     */
    fun dismissed(day: String): Boolean = prefs.getString(KEY_DISMISSED_DAY, null) == day
    /**
     * apply writes asynchronously, so an immediate process kill may lose the dismissal.
     */
    fun dismiss(day: String) { prefs.edit().putString(KEY_DISMISSED_DAY, day).apply() }

    companion object {
        private const val PREFS = "alvovel_morning_checkin_prompt"
        private const val KEY_DISMISSED_DAY = "dismissed_day"
        fun from(context: Context): MorningCheckInPromptStore = MorningCheckInPromptStore(context)
    }
}
