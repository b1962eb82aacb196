/*
 * Stores one AthleteGoalConfig as a JSON string in private shared preferences under a fixed key.
 * save checks the date and writes clamped values, load rebuilds the config with the same clamps,
 * and clear deletes the entry.
 */
package app.alvovel.analytics

import android.content.Context
import java.time.DayOfWeek
import java.time.LocalDate
import kotlin.ranges.coerceIn
import org.json.JSONObject

object AthleteGoalStore {
    private const val PREFS = "alvovel_athlete_goal"
    private const val KEY = "goal"

    fun load(context: Context): AthleteGoalConfig? {
        val store = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // With no stored goal, or after clear, this returns null before any parsing.
        val raw = store.getString(KEY, null) ?: return null
        // Bad JSON, a missing required field or an unknown enum name makes the whole load return
        // null.
        return runCatching {
            val json = JSONObject(raw)
            // Values are clamped again on read, so a stored 5000 weekly minutes loads as 2000. A
            // missing updatedAtEpochSec becomes 0, and eventDate is not re-checked.
            AthleteGoalConfig(
                eventType = GoalEventType.valueOf(json.getString("eventType")),
                eventDate = json.getString("eventDate"),
                currentWeeklyMinutes = json.getInt("currentWeeklyMinutes").coerceIn(30, 2000),
                longestRecentSessionMinutes = json.getInt("longestRecentSessionMinutes").coerceIn(10, 600),
                availableDaysPerWeek = json.getInt("availableDaysPerWeek").coerceIn(2, 7),
                longSessionDay = DayOfWeek.valueOf(json.getString("longSessionDay")),
                updatedAtEpochSec = json.optLong("updatedAtEpochSec", 0L),
            )
        }.getOrNull()
    }

    fun save(context: Context, config: AthleteGoalConfig) {
        val date = config.date ?: throw IllegalArgumentException("Choose a future event date")
        // Today passes because isBefore is false for equal dates; earlier dates and unparseable
        // text both throw.
        if (date.isBefore(LocalDate.now())) throw IllegalArgumentException("Choose a future event date")
        val json = JSONObject()
            .put("eventType", config.eventType.name)
            .put("eventDate", config.eventDate)
            .put("currentWeeklyMinutes", config.currentWeeklyMinutes.coerceIn(30, 2000))
            .put("longestRecentSessionMinutes", config.longestRecentSessionMinutes.coerceIn(10, 600))
            .put("availableDaysPerWeek", config.availableDaysPerWeek.coerceIn(2, 7))
            .put("longSessionDay", config.longSessionDay.name)
            .put("updatedAtEpochSec", config.updatedAtEpochSec)
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, json.toString())
            .apply()
    }

    fun clear(context: Context) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY)
            .apply()
    }
}
