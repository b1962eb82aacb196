/*
 * Holds a day's calorie, protein and water totals with their targets and entry count; only the
 * energy target is nullable.
 */
package app.alvovel.ui

import androidx.compose.runtime.Immutable

@Immutable
data class DayModeNutritionSummary(
    val caloriesKcal: Double,
    val proteinG: Double,
    val waterMl: Double,
    val energyTargetKcal: Double?,
    val proteinTargetG: Double,
    val waterTargetMl: Double,
    val entryCount: Int,
)
