/*
 * Stores one transformation program's settings in private shared preferences. load() returns null
 * until save() sets the enabled flag, and it replaces missing or invalid values with defaults.
 * Both directions clamp program length to 8–52 weeks and training days to 1–7. trainingGoal maps
 * each Goal to a coarse training category.
 */
package app.alvovel.ui

import android.content.Context
import app.alvovel.analytics.TransformationEngine.Goal
import java.time.LocalDate

/** Durable goal, schedule and learning preferences. */
class TransformationStore private constructor(private val context: Context) {
    private val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    data class Config(
        val enabled: Boolean,
        val goal: Goal,
        val startDate: LocalDate,
        val programWeeks: Int,
        val trainingDaysPerWeek: Int,
        val baselineWeightKg: Double,
        val cloudLearningEnabled: Boolean = false
    )

    fun load(): Config? {
        if (!prefs.getBoolean(KEY_ENABLED, false)) return null
        // A missing or unknown goal name falls back to GENERAL_FITNESS.
        val goal = runCatching { Goal.valueOf(prefs.getString(KEY_GOAL, null).orEmpty()) }.getOrElse { Goal.GENERAL_FITNESS }
        // With no stored start date, parsing fails and today is used, so an unset start moves
        // forward each day.
        val start = runCatching { LocalDate.parse(prefs.getString(KEY_START_DATE, null)) }
            .getOrElse { LocalDate.now() }
        // Out-of-range values are clamped, so a stored 4 loads as 8 and a stored 60 loads as 52.
        val weeks = prefs.getInt(KEY_PROGRAM_WEEKS, 12).coerceIn(8, 52)
        val days = prefs.getInt(KEY_TRAINING_DAYS, 3).coerceIn(1, 7)
        // A zero or negative stored weight falls back to the profile's weight.
        val weight = prefs.getFloat(KEY_BASELINE_WEIGHT, 0f).toDouble()
            .takeIf { it > 0.0 } ?: ProfileStore.from(context).weightKg
        return Config(true, goal, start, weeks, days, weight, prefs.getBoolean(KEY_CLOUD_LEARNING, false))
    }

    fun save(config: Config) {
        prefs.edit()
            .putBoolean(KEY_ENABLED, true)
            .putString(KEY_GOAL, config.goal.name)
            .putString(KEY_START_DATE, config.startDate.toString())
            .putInt(KEY_PROGRAM_WEEKS, config.programWeeks.coerceIn(8, 52))
            .putInt(KEY_TRAINING_DAYS, config.trainingDaysPerWeek.coerceIn(1, 7))
            .putFloat(KEY_BASELINE_WEIGHT, config.baselineWeightKg.toFloat())
            .putBoolean(KEY_CLOUD_LEARNING, config.cloudLearningEnabled)
            .apply()
    }

    /**
     * Clearing removes the enabled flag too, so load() returns null afterwards.
     */
    fun clear() = prefs.edit().clear().apply()

    companion object {
        private const val FILE = "alvovel_transformation"
        private const val KEY_ENABLED = "enabled"
        private const val KEY_GOAL = "goal"
        private const val KEY_START_DATE = "start_date"
        private const val KEY_PROGRAM_WEEKS = "program_weeks"
        private const val KEY_TRAINING_DAYS = "training_days"
        private const val KEY_BASELINE_WEIGHT = "baseline_weight_kg"
        private const val KEY_CLOUD_LEARNING = "cloud_learning_enabled"

        // Using the application context keeps the store from holding on to a shorter-lived
        // context.
        fun from(context: Context) = TransformationStore(context.applicationContext)
        // The when is exhaustive over Goal, so a new Goal constant needs a branch here.
        fun trainingGoal(goal: Goal) = when (goal) {
            Goal.FAT_LOSS, Goal.GENERAL_FITNESS -> "general"
            Goal.RECOMPOSITION -> "hybrid"
            Goal.MUSCLE_GAIN, Goal.STRENGTH -> "strength"
            Goal.ENDURANCE -> "endurance"
        }
    }
}
