package app.alvovel.ui

import app.alvovel.data.WorkoutRow
import kotlin.ranges.coerceAtLeast

// Keeps workouts whose duration lies within 75%..125% of the reference duration.
private class SimilarDuration(private val duration: Long) : (WorkoutRow) -> Boolean {
    override fun invoke(it: WorkoutRow): Boolean {
        // Durations are clamped to at least 1, so zero-length rows count as 1; example: reference
        // 3600 keeps 2700..4500 inclusive.
        return 0.75 <= it.endTs.let { row -> row - it.startTs }.coerceAtLeast(1L).toDouble() / duration && it.endTs.let { row -> row - it.startTs }.coerceAtLeast(1L).toDouble() / duration <= 1.25
    }
}
