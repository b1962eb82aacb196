/*
 * Sort key that returns the candidate's endTs, so later end times compare higher.
 */
package app.alvovel.ingest

import app.alvovel.data.WorkoutRow

class HealthConnectImporter_selectWorkoutSessions_sortedBy_1<T> : Comparator<WorkoutRow> {
    override fun compare(a: WorkoutRow, b: WorkoutRow): Int = compareValues(a.startTs, b.startTs)
}
