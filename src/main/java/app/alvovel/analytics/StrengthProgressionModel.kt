/*
 * Produces a progression recommendation for one exercise from its recent sessions. evaluate keeps
 * only working sets with positive reps, drops sessions left without sets, sorts newest first, and
 * compares the latest session with the one before it. Checks run in a fixed priority: pain,
 * technique concern, missing rating, poor absorption, unformed tolerance profile, missing RIR, a
 * volume jump, and only then the progression rules. Every returned State carries the number of
 * comparable sessions. comparableWork supplies the load-times-reps and rep totals that the volume
 * comparison uses.
 */
package app.alvovel.analytics

import app.alvovel.data.PostWorkoutAssessment
import app.alvovel.data.StrengthSetRecord
import java.util.Locale

object StrengthProgressionModel {

    data class Session(
        val workoutStartTs: Long,
        val sets: List<StrengthSetRecord>,
        val assessment: PostWorkoutAssessment?
    )

    enum class Status {
        FORMING,
        MAINTAIN,
        CONSIDER_PROGRESS,
        REDUCE_OR_REVIEW,
        CAUTION
    }

    data class State(
        val status: Status,
        val title: String,
        val detail: String,
        val comparableSessions: Int
    ) {
        companion object {
            /**
             * Baseline with zero sessions; evaluate copies it with the real count when fewer than
             * two comparable sessions remain.
             */
            val FORMING = State(
                Status.FORMING,
                "Progression forming",
                "Complete and rate two comparable sessions before Alvovel reviews progression.",
                0
            )
        }
    }

    fun evaluate(
        sessions: List<Session>,
        tolerance: PersonalDoseResponse.Profile?
    ): State {
        // Sets are filtered before sessions, so a session holding only non-working or zero-rep
        // sets is not counted as comparable; descending sort puts the latest session at index 0.
        val ordered = sessions.map { session ->
            session.copy(sets = session.sets.filter { it.setType == "working" && it.reps > 0 })
        }.filter { it.sets.isNotEmpty() }.sortedByDescending { it.workoutStartTs }
        // For example, one usable session returns FORMING with comparableSessions 1.
        if (ordered.size < 2) return State.FORMING.copy(comparableSessions = ordered.size)
        val current = ordered[0]
        val previous = ordered[1]
        val assessment = current.assessment

        // These early returns are ordered, so pain wins over a technique concern or a missing
        // rating when several apply.
        if (assessment?.painDuringOrAfter == true) {
            return State(
                Status.CAUTION,
                "Do not progress this exercise",
                "Pain was reported after the latest exposure. Review the movement before adding load or sets.",
                ordered.size
            )
        }
        if (assessment?.techniqueConcern == true) {
            return State(
                Status.REDUCE_OR_REVIEW,
                "Review load or setup",
                "Technique broke down in the latest session. Keep the next exposure controlled and correct the cause first.",
                ordered.size
            )
        }
        // Past this check assessment is smart-cast to non-null, so later fields are read without
        // safe calls.
        if (assessment == null) {
            return State(
                Status.FORMING,
                "Rate the last session",
                "Session quality, whole-session difficulty and pain context are required before progression review.",
                ordered.size
            )
        }
        // Both thresholds are inclusive: quality of exactly 40 or fatigue of exactly 85 holds the
        // next exposure.
        if (assessment.sessionQualityPct <= 40.0 || assessment.muscularFatiguePct >= 85.0) {
            return State(
                Status.REDUCE_OR_REVIEW,
                "Hold or reduce the next exposure",
                "The latest response was poorly absorbed. Do not add load or working sets yet.",
                ordered.size
            )
        }
        if (tolerance == null || tolerance.confidence == PersonalDoseResponse.Confidence.FORMING) {
            return State(
                Status.FORMING,
                "Personal response still forming",
                "Keep the exercise stable until at least six rated sessions have complete next-morning outcomes.",
                ordered.size
            )
        }
        // Averages only sets that recorded RIR, so RIR 2, null, 4 gives 3.0; if no set recorded
        // it, MAINTAIN is returned.
        val avgRir = current.sets.mapNotNull { it.rir }.takeIf { it.isNotEmpty() }?.average()
            ?: return State(
                Status.MAINTAIN,
                "Maintain and record reps left",
                "RIR is missing, so Alvovel cannot judge whether the completed work was controlled.",
                ordered.size
            )

        val currentWork = current.sets.comparableWork()
        val previousWork = previous.sets.comparableWork()
        // Uses load volume when both sessions have positive weighted volume, otherwise total reps.
        // For example, 1000 kg against 900 kg gives about 1.11, which exceeds 1.10 and holds.
        val volumeRatio = if (currentWork.externalVolumeKg > 0.0 && previousWork.externalVolumeKg > 0.0) {
            currentWork.externalVolumeKg / previousWork.externalVolumeKg
        } else if (previousWork.totalReps > 0) {
            currentWork.totalReps.toDouble() / previousWork.totalReps
        } else 0.0
        if (volumeRatio > 1.10) {
            return State(
                Status.MAINTAIN,
                "Hold after the larger exposure",
                "Completed work rose more than 10% from the previous comparable session. Repeat or reduce it before considering another increase.",
                ordered.size
            )
        }

        // Branches are tried in order. Progression needs all four conditions, and a ratio from
        // 0.98 up to 1.10 means the prior work was matched within 2%. For example, RIR 3.0, RPE 8,
        // quality 70 and ratio 1.0 are eligible.
        return when {
            avgRir >= 3.0 &&
                assessment.rpe <= 8 &&
                assessment.sessionQualityPct >= 70.0 &&
                volumeRatio >= 0.98 -> State(
                Status.CONSIDER_PROGRESS,
                "Progression is eligible for review",
                "You repeated or exceeded the prior work with about ${String.format(Locale.US, "%.1f", avgRir)} reps left and a strong response. Consider one small change, not load and volume together.",
                ordered.size
            )
            // Reached only when progression fails. RIR of 1 or lower, or RPE of 9 or higher,
            // maintains.
            avgRir <= 1.0 || assessment.rpe >= 9 -> State(
                Status.MAINTAIN,
                "Maintain the next exposure",
                "The latest work was close to failure or felt very hard. Repeat it before considering progression.",
                ordered.size
            )
            else -> State(
                Status.MAINTAIN,
                "Maintain and build evidence",
                "The latest exposure was usable, but it does not yet support increasing load or working sets.",
                ordered.size
            )
        }
    }

    private data class Work(val externalVolumeKg: Double, val totalReps: Int)

    /**
     * A null weight counts as zero, and negative weights or reps are clamped to zero, so volume
     * never goes negative. A bodyweight-only session has zero volume, which sends the ratio to the
     * rep fallback.
     */
    private fun List<StrengthSetRecord>.comparableWork(): Work = Work(
        externalVolumeKg = sumOf { set -> (set.weightKg ?: 0.0).coerceAtLeast(0.0) * set.reps.coerceAtLeast(0) },
        totalReps = sumOf { set -> set.reps.coerceAtLeast(0) }
    )
}
