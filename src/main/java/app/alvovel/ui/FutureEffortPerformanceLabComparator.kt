package app.alvovel.ui

import app.alvovel.data.WorkoutRow

// Orders workouts newest first by start time.
private class FutureEffortPerformanceLabComparator<T> : Comparator<Any> {
    /**
     * Arguments are swapped so larger startTs sorts first; non-WorkoutRow input throws
     * ClassCastException.
     */
    override fun compare(first: Any, second: Any): Int = compareValues((second as WorkoutRow).startTs, (first as WorkoutRow).startTs)
}
