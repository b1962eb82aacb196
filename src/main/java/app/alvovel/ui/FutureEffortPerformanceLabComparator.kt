package app.alvovel.ui

import app.alvovel.data.WorkoutRow

// Orders workouts newest first by start time.
private class FutureEffortPerformanceLabComparator<T> : Comparator<Any> {
    /**
     * Arguments are swapped so larger startTs sorts first; non-WorkoutRow input throws
     * ClassCastException.
     */
    override fun compare(p0: Any, p1: Any): Int = compareValues((p1 as WorkoutRow).startTs, (p0 as WorkoutRow).startTs)
}
