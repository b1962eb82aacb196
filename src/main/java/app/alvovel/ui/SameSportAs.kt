/*
 * Predicate that matches workouts whose sport family, as given by WorkoutCardioAnalysis, equals
 * that of the reference row.
 */
package app.alvovel.ui

import app.alvovel.analytics.WorkoutCardioAnalysis
import app.alvovel.data.WorkoutRow

private class SameSportAs(private val row: WorkoutRow) : (WorkoutRow) -> Boolean {
    override fun invoke(it: WorkoutRow): Boolean = WorkoutCardioAnalysis.sportFamily(it) == WorkoutCardioAnalysis.sportFamily(row)
}
