/*
 * Predicate that keeps workouts starting strictly earlier than the reference row.
 */
package app.alvovel.ui

import app.alvovel.data.WorkoutRow

private class StartedBeforeRow(private val row: WorkoutRow) : (WorkoutRow) -> Boolean {
    override fun invoke(it: WorkoutRow): Boolean = it.startTs < row.startTs
}
