/*
 * Turns recorded workouts into per-session readings and compares sessions whose projected day
 * exertion landed inside the plan's cardio target with those that did not. read checks and bounds
 * every input, then projects the day's exertion by adding the session to the starting day exertion
 * through StrainScorer's trimp conversion. summarize passes each observation through read, drops
 * sessions with no target, splits the rest into in-range and outside groups, and averages each
 * group through group. The evidence state turns descriptive only when the counts of complete
 * sessions reach fixed thresholds.
 */
package app.alvovel.analytics

import app.alvovel.data.PostWorkoutAssessment
import app.alvovel.data.WorkoutPlanSnapshot

/**
 * Non-causal session-level evidence builder. It compares sessions that stayed
 * inside a cardio exertion target with sessions that were below or above it.
 */
object WorkoutOutcomeValidation {

    enum class TargetResult { NO_CARDIO_TARGET, BELOW, IN_RANGE, ABOVE }

    data class Observation(
        /** Plan the session was recorded against. */
        val plan: WorkoutPlanSnapshot,
        /** Strain achieved during this workout only. */
        val sessionExertion: Double?,
        /** Optional post-session perception. */
        val assessment: PostWorkoutAssessment?,
        /** Recovery score of the following morning. */
        val nextMorningRecovery: Double?,
    )

    data class SessionRead(
        val targetResult: TargetResult,
        val projectedDayExertion: Double?,
        val sessionQualityPct: Double?,
        val muscularFatiguePct: Double?,
        val nextRecoveryChange: Double?,
    )

    data class GroupRead(
        val sessions: Int,
        val meanQualityPct: Double?,
        val meanNextRecoveryChange: Double?,
    )

    enum class EvidenceState { FORMING, DESCRIPTIVE }

    data class Summary(
        val state: EvidenceState,
        val completeSessions: Int,
        val inRange: GroupRead,
        val outsideRange: GroupRead,
        val interpretation: String,
        val mayTuneCoach: Boolean = false,
    )

    fun read(observation: Observation): SessionRead {
        /**
         * A NaN, infinite or out-of-range exertion becomes null rather than being clamped, so it
         * counts as missing.
         */
        val exertion = observation.sessionExertion?.finiteInRange(0.0, 100.0)
        val projectedDay = exertion?.let {
            combineExertion(observation.plan.startingDayExertion, it)
        }
        val lower = observation.plan.targetExertionLow
        val upper = observation.plan.targetExertionHigh
        val result = when {
            // A target needs both bounds; if either is missing, the session leaves the comparison
            // entirely.
            lower == null || upper == null -> TargetResult.NO_CARDIO_TARGET
            // When a target exists but there is no usable exertion, the session counts as BELOW
            // and so joins the outside group.
            projectedDay == null -> TargetResult.BELOW
            // Both bounds are inclusive: a projected value equal to lower or upper is IN_RANGE.
            projectedDay < lower -> TargetResult.BELOW
            projectedDay > upper -> TargetResult.ABOVE
            else -> TargetResult.IN_RANGE
        }
        val nextRecovery = observation.nextMorningRecovery?.finiteInRange(0.0, 100.0)
        /**
         * Both values are needed; for example, next-morning recovery 70 against starting recovery
         * 62 gives +8. Starting recovery is only checked for being finite, not for its range.
         */
        val change = nextRecovery?.let { recovery ->
            observation.plan.startingRecovery?.finiteOrNull()?.let { recovery - it }
        }
        val assessment = observation.assessment
        return SessionRead(
            targetResult = result,
            projectedDayExertion = projectedDay,
            sessionQualityPct = assessment?.sessionQualityPct?.finiteInRange(0.0, 100.0),
            muscularFatiguePct = assessment?.muscularFatiguePct?.finiteInRange(0.0, 100.0),
            nextRecoveryChange = change,
        )
    }

    /**
     * Only sessions with a cardio target are compared; the state becomes
     * descriptive once enough complete sessions exist in both groups.
     */
    fun summarize(observations: List<Observation>): Summary {
        val reads = observations.map(::read)
        val targeted = reads.filter { it.targetResult != TargetResult.NO_CARDIO_TARGET }
        val inRange = targeted.filter { it.targetResult == TargetResult.IN_RANGE }
        val outside = targeted.filter { it.targetResult in setOf(TargetResult.BELOW, TargetResult.ABOVE) }
        // A session is complete only when it has both a quality rating and a recovery change.
        val complete = { read: SessionRead -> read.sessionQualityPct != null && read.nextRecoveryChange != null }
        val completeSessions = targeted.count(complete)
        // For example, 12 complete sessions split 8 in range and 4 outside become DESCRIPTIVE,
        // while a 9 and 3 split stays FORMING.
        val descriptive = completeSessions >= 12 && inRange.count(complete) >= 4 && outside.count(complete) >= 4
        return Summary(
            state = if (descriptive) EvidenceState.DESCRIPTIVE else EvidenceState.FORMING,
            completeSessions = completeSessions,
            inRange = group(inRange),
            outsideRange = group(outside),
            interpretation = if (descriptive) {
                "This is a personal descriptive comparison, not proof that the target caused the response."
            } else {
                "More rated sessions with a complete next morning are needed before comparing the plan range."
            },
        )
    }

    /** Cardio trimp is additive: the session's trimp is added to the day's starting trimp. */
    internal fun combineExertion(startingDayExertion: Double?, sessionExertion: Double): Double {
        // A missing starting exertion counts as zero strain. Both inputs are clamped to 0..100,
        // then summed in trimp and converted back to the strain scale.
        val startingTrimp = StrainScorer.strainToTrimp(
            startingDayExertion?.coerceIn(0.0, 100.0) ?: 0.0,
        )
        val sessionTrimp = StrainScorer.strainToTrimp(sessionExertion.coerceIn(0.0, 100.0))
        return StrainScorer.trimpToStrain(startingTrimp + sessionTrimp)
    }

    /**
     * Each mean covers only non-null values; takeIf returns null when there are none, instead of
     * the NaN that average gives for an empty list.
     */
    private fun group(reads: List<SessionRead>) = GroupRead(
        sessions = reads.size,
        meanQualityPct = reads.mapNotNull(SessionRead::sessionQualityPct).average().takeIf { reads.any { it.sessionQualityPct != null } },
        meanNextRecoveryChange = reads.mapNotNull(SessionRead::nextRecoveryChange).average()
            .takeIf { reads.any { it.nextRecoveryChange != null } },
    )

    private fun Double.finiteOrNull() = takeIf { !isNaN() && !isInfinite() }

    /**
     * The range check is inclusive at both ends and runs after NaN and infinity are rejected.
     */
    private fun Double.finiteInRange(min: Double, max: Double) = finiteOrNull()?.takeIf { it in min..max }
}
