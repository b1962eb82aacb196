/*
 * Orders workout rows by startTs, descending, because b is compared before a.
 */
package app.alvovel.data

class WorkoutStartDescendingComparator : Comparator<WorkoutRow> {
    override fun compare(a: WorkoutRow, b: WorkoutRow): Int {
        return compareValues(b.startTs, a.startTs)
    }
}
