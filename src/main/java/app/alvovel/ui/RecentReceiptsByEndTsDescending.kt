/*
 * Orders workout rows newest first by end timestamp by swapping the compared operands.
 */
package app.alvovel.ui

import app.alvovel.data.WorkoutRow

private class RecentReceiptsByEndTsDescending : Comparator<WorkoutRow> {
  override fun compare(left: WorkoutRow, right: WorkoutRow): Int = right.endTs.compareTo(left.endTs)
}
