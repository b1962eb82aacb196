/*
 * Bundles a built strength session with its workout row and post-workout assessment.
 */
package app.alvovel.ui

import app.alvovel.data.PostWorkoutAssessment
import app.alvovel.data.WorkoutRow

internal data class CompletedStrengthReport(
    val built: StrengthSessionBuilder.BuiltSession,
    val row: WorkoutRow,
    val assessment: PostWorkoutAssessment,
)
