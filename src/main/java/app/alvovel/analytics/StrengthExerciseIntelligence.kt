/*
 * Summarises one exercise's set records into a State. Only working sets with positive reps are
 * kept; they are grouped into sessions by workout start timestamp, and only the newest eight
 * sessions are used. From those sets it derives a median weight, a quartile rep range, the mean
 * RIR and a volume trend. With fewer than four sessions the result stays FORMING with no direction
 * and a countdown message.
 */
package app.alvovel.analytics

import app.alvovel.data.StrengthSetRecord

/**
 * Exercise trend from completed work sets.
 * FORMING means there is not enough like-for-like history yet.
 */
object StrengthExerciseIntelligence {
    enum class Confidence { FORMING, DESCRIPTIVE }
    enum class Direction { UP, STABLE, DOWN, UNKNOWN }

    data class State(
        val sessions: Int,
        val confidence: Confidence,
        val typicalWeightKg: Double?,
        val typicalReps: IntRange?,
        val averageRir: Double?,
        val volumeDirection: Direction,
        val volumeChangePct: Int?,
        val detail: String,
    ) {
        companion object {
            val EMPTY = State(0, Confidence.FORMING, null, null, null, Direction.UNKNOWN, null,
                "No comparable exercise history yet.")
        }
    }

    fun evaluate(rows: List<StrengthSetRecord>): State {
        val working = rows.filter { it.setType == "working" && it.reps > 0 }
        // Keys sorted newest first before take(8), so index 0 is the most recent session, which
        // the trend split relies on.
        val sessions = working.groupBy { it.workoutStartTs }
            .toSortedMap(compareByDescending { it })
            .values
            .take(8)
        if (sessions.isEmpty()) return State.EMPTY

        val allSets = sessions.flatten()
        val weights = allSets.mapNotNull { it.weightKg?.takeIf { w -> w > 0.0 } }
        val reps = allSets.map { it.reps }.filter { it > 0 }.sorted()
        // RIR values outside 0..10 are dropped rather than clamped.
        val rirs = allSets.mapNotNull { it.rir?.takeIf { value -> value in 0..10 } }
        // Missing weight counts as zero, so bodyweight-only sessions have zero volume.
        val sessionVolumes = sessions.map { sets -> sets.sumOf { (it.weightKg ?: 0.0) * it.reps } }
        // Compares the median volume of the newer half of sessions against the older half.
        val trend = if (sessions.size >= 4 && sessionVolumes.any { it > 0.0 }) {
            // With 5 sessions, split is 2: the newer half gets 2 and the older half gets 3.
            val split = sessions.size / 2
            val recent = medianOrNull(sessionVolumes.take(split)) ?: 0.0
            val earlier = medianOrNull(sessionVolumes.drop(split))?.takeIf { it > 0.0 }
            // Example: recent 1100 and earlier 1000 give 10, so UP; toInt truncates toward zero,
            // so 7.9 becomes 7, which is STABLE.
            val pct = earlier?.let { (((recent / it) - 1.0) * 100.0).toInt().coerceIn(-200, 200) }
            val direction = when {
                pct == null -> Direction.UNKNOWN
                pct >= 8 -> Direction.UP
                pct <= -8 -> Direction.DOWN
                else -> Direction.STABLE
            }
            direction to pct
        } else {
            Direction.UNKNOWN to null
        }

        return State(
            sessions = sessions.size,
            confidence = if (sessions.size >= 4) Confidence.DESCRIPTIVE else Confidence.FORMING,
            typicalWeightKg = medianOrNull(weights),
            typicalReps = reps.takeIf { it.isNotEmpty() }?.let {
                // Example: sorted reps [5,6,8,8,10] have lastIndex 4, so indices 1 and 3 give
                // 6..8.
                it[(it.lastIndex * 0.25).toInt()]..it[(it.lastIndex * 0.75).toInt()]
            },
            averageRir = rirs.takeIf { it.isNotEmpty() }?.average(),
            volumeDirection = trend.first,
            volumeChangePct = trend.second,
            detail = if (sessions.size >= 4)
                "Based on ${sessions.size} comparable sessions. This describes completed work; it does not prove muscle or strength gain."
            else
                "${4 - sessions.size} more comparable session${if (4 - sessions.size == 1) "" else "s"} needed for a direction.",
        )
    }

    private fun medianOrNull(values: List<Double>): Double? {
        if (values.isEmpty()) return null
        val sorted = values.sorted()
        val middle = sorted.size / 2
        // Even sizes average the two middle values, so [2,4,6,8] gives 5.0.
        return if (sorted.size % 2 == 0) (sorted[middle - 1] + sorted[middle]) / 2.0 else sorted[middle]
    }
}
