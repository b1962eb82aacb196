/*
 * Turns the stored profile facts and the heart-rate maximum into one sentence for the coach.
 */
package app.alvovel.analytics

import java.util.Locale
import kotlin.math.roundToInt

/** Profile facts and heart-rate baseline summarized for the coach. */
data class CoachProfileMemory(
    val age: Int,
    val sex: String,
    val weightKg: Double,
    val heightCm: Double,
    val effectiveHrMax: Int,
    val hrMaxAnchored: Boolean,
    val trainingGoal: String,
) {
    fun summary(): String = buildString {
        // Weight and height are rounded to whole numbers, so 72.6 kg prints as 73.
        append("Age $age, $sex, ${weightKg.roundToInt()} kg, ${heightCm.roundToInt()} cm; ")
        // Locale.US keeps the lowercased goal the same on every device locale.
        append("goal ${trainingGoal.lowercase(Locale.US)}; max HR $effectiveHrMax bpm")
        append(if (hrMaxAnchored) " manually anchored." else " estimated and updated from evidence.")
    }
}
