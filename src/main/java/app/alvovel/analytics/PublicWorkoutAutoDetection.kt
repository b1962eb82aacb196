/*
 * Turns heart-rate-only exercise sessions into unconfirmed workout rows with the sport set to
 * "detected". candidates filters the sessions, converts each with toRow, and drops any row that
 * WorkoutMergePolicy matches to an existing workout. toRow calls encodeZones to serialize the zone
 * shares.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceCatalog
import app.alvovel.data.WorkoutMergePolicy
import app.alvovel.data.WorkoutRow
import java.util.Locale

/**
 * Builds workout candidates from heart-rate-only exercise sessions, skipping sessions that match an
 * existing workout. The sport is not inferred; the user is asked to confirm it.
 */
object PublicWorkoutAutoDetection {
    /**
     * Keeps sessions that ended at least completionLagSeconds ago, last 720 s or more, and have at
     * least 60% HR coverage (null counts as 0). For example, with now=10000 a session ending at
     * 9400 qualifies, but one ending at 9401 does not.
     */
    fun candidates(
        sessions: List<ExerciseSession>,
        existing: List<WorkoutRow>,
        hrSourceId: String?,
        nowEpochSec: Long,
    ): List<WorkoutRow> {
        // A null source id falls back to "wearable" in the notes text.
        val sourceName = hrSourceId?.let(BodySourceCatalog::displayName) ?: "wearable"
        return sessions.asSequence()
            .filter { it.detectionEvidence == "HR only" && it.end <= nowEpochSec - completionLagSeconds }
            .filter { it.durationS >= 720.0 && (it.hrCoveragePct ?: 0) >= 60 }
            .map { it.toRow(sourceName) }
            .filterNot { candidate -> existing.any { WorkoutMergePolicy.describeSameSession(it, candidate) } }
            .sortedBy { it.startTs }
            .toList()
    }

    private fun ExerciseSession.toRow(sourceName: String): WorkoutRow {
        // Every candidate gets this same value as both deviceId and source.
        val workoutId = "alvovel-auto-detected-alvovel"
        // avgHr is truncated rather than rounded, so 142.9 becomes 142.
        return WorkoutRow(
            deviceId = workoutId,
            startTs = start,
            endTs = end,
            sport = "detected",
            source = workoutId,
            durationS = durationS,
            energyKcal = caloriesKcal,
            avgHr = avgHR.toInt(),
            maxHr = peakHR,
            strain = strain,
            zonesJSON = encodeZones(zoneTimePct),
            notes = "Possible activity detected from sustained $sourceName heart rate " +
                "(${hrCoveragePct ?: 0}% coverage). Confirm the sport or dismiss it.",
        )
    }

    /**
     * Returns null when no zone 1–5 has a usable share.
     */
    private fun encodeZones(zones: Map<Int, Double>): String? {
        // Drops NaN, infinite and non-positive shares and caps the rest at 100.
        fun finiteShare(zone: Int): Pair<Int, Double>? = zones[zone]
            ?.takeIf { it.isFinite() && it > 0 }
            ?.coerceIn(0.0, 100.0)
            ?.let { zone to it }
        // Uses Locale.US so the decimal separator is always a dot. For example, {1:12.34, 2:150,
        // 3:NaN} becomes {"zone1":12.3, "zone2":100.0}.
        return (1..5).mapNotNull(::finiteShare).takeIf { it.isNotEmpty() }
            ?.joinToString(prefix = "{", postfix = "}") { (zone, value) ->
                "\"zone$zone\":%.1f".format(Locale.US, value)
            }
    }

    /** Seconds a session must have ended before now to become a candidate. */
    const val completionLagSeconds = 10 * 60L
}
