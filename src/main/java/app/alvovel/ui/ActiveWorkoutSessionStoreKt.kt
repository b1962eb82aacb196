package app.alvovel.ui

import app.alvovel.data.WorkoutRow

/** True only when [row] is the workout this crash-recovery snapshot describes. */
fun ActiveWorkoutSnapshot.matchesSavedWorkout(row: WorkoutRow): Boolean =
    row.startTs == startMs / 1000 && row.sport.equals(sportName, ignoreCase = true)
