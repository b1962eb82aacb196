/*
 * Sorts workout rows by endTs so the earliest-ending workout comes first.
 */
package app.alvovel.analytics

import app.alvovel.data.WorkoutRow

class WorkoutEndTsComparator : Comparator<WorkoutRow> {
    override fun compare(first: WorkoutRow, second: WorkoutRow): Int {
        return compareValues((first.endTs), (second.endTs))
    }
}
