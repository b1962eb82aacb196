/*
 * Scores one day's rated strength sessions against the user's recent history and packages the
 * result as a display State. evaluate is the single entry point. It first checks for recorded and
 * rated sessions, then builds a baseline of up to 20 valid earlier sessions and sums today's load,
 * sets, volume and reps in reserve. It takes the median of several per-measure ratios against
 * baseline medians. That combined ratio picks a band and, only when the tolerance profile and
 * outcome counts allow, a bounded capacity drain. The private helpers keep no state, so calls are
 * independent.
 */
package app.alvovel.analytics

import app.alvovel.data.PostWorkoutAssessment
import app.alvovel.data.StrengthDose
import java.util.Locale
import kotlin.math.roundToInt

/** Estimates strength-training demand in the user's own units.
 * Missing measures stay missing; the model never invents load or volume. */
object StrengthDemandModel {
    enum class Confidence { MISSING, FORMING, DESCRIPTIVE, ESTABLISHED }
    enum class Band { LIGHT, TYPICAL, HIGH, VERY_HIGH, CAUTION }

    data class SessionEvidence(
        val day: String,
        val workoutStartTs: Long,
        val durationMinutes: Double,
        val dose: StrengthDose,
        val assessment: PostWorkoutAssessment,
        val exerciseNames: Set<String>,
    ) {
        /**
         * Session-RPE load in arbitrary units is duration, clamped at zero, times RPE, clamped to
         * 1..10, so 45 minutes at RPE 7 gives 315.
         */
        val sessionRpeLoadAu: Double
            get() = durationMinutes.coerceAtLeast(0.0) * assessment.rpe.coerceIn(1, 10)
    }

    data class State(
        val confidence: Confidence,
        val band: Band?,
        val recordedSessions: Int,
        val ratedStructuredSessions: Int,
        val baselineSessions: Int,
        val completeOutcomeSessions: Int,
        val sessionRpeLoadAu: Int?,
        val workingSets: Int?,
        val externalVolumeKg: Double?,
        val averageRir: Double?,
        /** 1.0 is the user's ordinary difficulty-weighted external-load proxy. */
        val relativeDemandRatio: Double?,
        /** Bounded downward update to muscular-strength capacity reserve. This is not
         * an absolute strength score, one-repetition maximum or body-composition claim. */
        val capacityDrainFraction: Double?,
        val capacityEligible: Boolean,
        val painReported: Boolean,
        val techniqueConcern: Boolean,
        val title: String,
        val detail: String,
    ) {
        companion object {
            /**
             * Returned when nothing was recorded today; the other early exits copy it and override
             * only a few fields.
             */
            val EMPTY = State(
                Confidence.MISSING, null, 0, 0, 0, 0, null, null, null, null,
                null, null, false, false, false,
                "No strength work recorded",
                "Log working sets and rate the finished session to measure muscular demand."
            )
        }
    }

    fun evaluate(
        recordedSessionsToday: Int,
        today: List<SessionEvidence>,
        history: List<SessionEvidence>,
        tolerance: PersonalDoseResponse.Profile?,
    ): State {
        if (recordedSessionsToday <= 0) return State.EMPTY
        // Sets exist but no rated session evidence was supplied, so counts are reported without
        // any estimate.
        if (today.isEmpty()) return State.EMPTY.copy(
            confidence = Confidence.FORMING,
            recordedSessions = recordedSessionsToday,
            title = "Rate the strength session",
            detail = "Sets are saved, but whole-session difficulty is required before Alvovel estimates muscular demand."
        )
        // The earliest start among today's sessions is the cutoff; baseline sessions must start
        // strictly before it, so no session from today is compared with itself.
        val todayDay = today.minOf { it.workoutStartTs }
        // Only valid sessions count, and only the 20 most recent, so the baseline follows the
        // user's current habits.
        val baseline = history.filter { it.workoutStartTs < todayDay && it.isValid() }
            .sortedByDescending { it.workoutStartTs }.take(20)
        val load = today.sumOf { it.sessionRpeLoadAu }
        val workingSets = today.sumOf { it.dose.setCount.coerceAtLeast(0) }
        val externalVolumeKg = today.sumOf { it.dose.volumeKg.coerceAtLeast(0.0) }
        // Reps-in-reserve values outside 0..10 are dropped; if none remain, the average stays null
        // instead of becoming zero.
        val averageRir = today.mapNotNull { it.dose.averageRir }.filter { it in 0.0..10.0 }
            .takeIf { it.isNotEmpty() }?.average()
        val painReported = today.any { it.assessment.painDuringOrAfter }
        val techniqueConcern = today.any { it.assessment.techniqueConcern }
        val completeOutcomes = tolerance?.completeSessions ?: 0
        // With fewer than four baseline sessions no ratio is computed; the detail states how many
        // are missing, so a baseline of 3 reads "1 more comparable rated session".
        if (baseline.size < 4) {
            val modifier = painReported || techniqueConcern
            return State(
                confidence = Confidence.FORMING,
                band = if (modifier) Band.CAUTION else null,
                recordedSessions = recordedSessionsToday,
                ratedStructuredSessions = today.size,
                baselineSessions = baseline.size,
                completeOutcomeSessions = completeOutcomes,
                sessionRpeLoadAu = load.roundToInt(),
                workingSets = workingSets,
                externalVolumeKg = externalVolumeKg,
                averageRir = averageRir,
                relativeDemandRatio = null,
                capacityDrainFraction = null,
                capacityEligible = false,
                painReported = painReported,
                techniqueConcern = techniqueConcern,
                title = if (painReported) "Pain needs context" else if (techniqueConcern) "Technique needs review" else "Strength baseline forming",
                detail = "${(4 - baseline.size)} more comparable rated session${if (4 - baseline.size == 1) "" else "s"} needed before showing a personal demand ratio."
            )
        }
        // Each measure adds at most one ratio, each clamped to 0.25..3.0. The load ratio is always
        // present because every valid baseline session has a load of at least 5, so the list is
        // never empty when median runs.
        val ratios = buildList {
            ratio(load, median(baseline.map { it.sessionRpeLoadAu }))?.let(::add)
            ratio(workingSets.toDouble(), median(baseline.map { it.dose.setCount.toDouble() }))?.let(::add)
            val names = today.flatMap { it.exerciseNames }.toSet()
            // Volume is compared only with sessions whose exercise names overlap by Jaccard 0.40
            // or more, and only if at least three such sessions exist, since kilograms differ
            // across exercises.
            val comparableVolume = baseline.filter {
                names.jaccard(it.exerciseNames) >= 0.40
            }.takeIf { it.size >= 3 }
            if (comparableVolume != null && externalVolumeKg > 0) {
                ratio(externalVolumeKg, medianOrNull(
                    comparableVolume.map { it.dose.volumeKg }.filter { it > 0 }
                ))?.let(::add)
            }
            val comparableRir = baseline.filter { names.jaccard(it.exerciseNames) >= 0.40 }
                .mapNotNull { it.dose.averageRir }.filter { it in 0.0..10.0 }
            averageRir?.let { rir ->
                val baselineRir = medianOrNull(comparableRir)
                // Effort is scored as 11 minus reps in reserve, so fewer reps left means more
                // demand: today 1 against a baseline median of 3 gives 10/8 = 1.25.
                if (baselineRir != null) ratio((11 - rir), (11 - baselineRir))?.let(::add)
            }
        }
        // The median keeps one outlying measure from dominating; ratios 1.1, 1.3 and 2.0 give 1.3.
        val ratio = median(ratios).coerceIn(0.25, 3.0)
        val confidence = when (tolerance?.confidence) {
            app.alvovel.analytics.PersonalDoseResponse.Confidence.ESTABLISHED -> Confidence.ESTABLISHED
            app.alvovel.analytics.PersonalDoseResponse.Confidence.DESCRIPTIVE -> Confidence.DESCRIPTIVE
            else -> Confidence.FORMING
        }
        // A capacity drain needs a descriptive or established tolerance profile plus at least six
        // baseline sessions and six complete outcomes.
        val eligible = confidence in setOf(Confidence.DESCRIPTIVE, Confidence.ESTABLISHED) &&
            baseline.size >= 6 && completeOutcomes >= 6
        // Example: ratio 1.5 gives 0.12, while ratio 2.0 would give 0.16 and is held at 0.14.
        val drain = if (eligible) {
            // Typical demand drains 8% of Capacity, bounded to 2–14%.
            (ratio * 0.08).coerceIn(0.02, 0.14)
        } else null
        val caution = painReported || techniqueConcern
        val band = when {
            // Pain or a technique concern overrides the ratio, so such a session is never shown as
            // light or typical.
            caution -> Band.CAUTION
            ratio < 0.70 -> Band.LIGHT
            // Ratio 1.15 is still TYPICAL; 1.16 becomes HIGH.
            ratio <= 1.15 -> Band.TYPICAL
            ratio <= 1.50 -> Band.HIGH
            else -> Band.VERY_HIGH
        }
        val title = when (band) {
            Band.LIGHT -> "Below your usual strength demand"
            Band.TYPICAL -> "Typical strength demand"
            Band.HIGH -> "Above your usual strength demand"
            Band.VERY_HIGH -> "Very high strength demand"
            Band.CAUTION -> if (painReported) "Pain needs context" else "Technique needs review"
        }
        val detail = buildString {
            append("${formatRatio(ratio)}x your personal rated-session reference from ${baseline.size} structured sessions.")
            append(
                if (eligible) " $completeOutcomes next-morning outcomes support a bounded Capacity estimate."
                else " Capacity is unchanged until 6 comparable sessions have complete next-morning outcomes."
            )
        }
        return State(confidence, band, recordedSessionsToday, today.size,
            baseline.size, completeOutcomes, load.roundToInt(), workingSets,
            externalVolumeKg, averageRir, ratio, drain, eligible,
            painReported, techniqueConcern, title, detail)
    }

    /**
     * Sessions of 5 to 600 minutes with at least one set and an RPE of 1..10 qualify for the
     * baseline.
     */
    private fun SessionEvidence.isValid(): Boolean =
        durationMinutes in 5.0..600.0 && dose.setCount > 0 && assessment.rpe in 1..10

    /**
     * Returns null when the baseline median is missing, non-finite or not positive, so that
     * measure is skipped instead of dividing by zero.
     */
    private fun ratio(value: Double, baseline: Double?): Double? =
        baseline?.takeIf { it.isFinite() && it > 0 }?.let { (value / it).coerceIn(0.25, 3.0) }

    private fun Set<String>.jaccard(other: Set<String>): Double {
        if (isEmpty() || other.isEmpty()) return 0.0
        // Names are trimmed and lowercased with the root locale before comparing, so "Squat "
        // matches "squat"; {Squat, Bench} against {squat, Row} scores 1/3, below the 0.40 cut.
        val left = map { it.trim().lowercase(Locale.ROOT) }.filter { it.isNotEmpty() }.toSet()
        val right = other.map { it.trim().lowercase(Locale.ROOT) }.filter { it.isNotEmpty() }.toSet()
        return if (left.isEmpty() || right.isEmpty()) 0.0
               else left.intersect(right).size.toDouble() / left.union(right).size.toDouble()
    }
    /**
     * Callers must pass a non-empty list; an even count averages the two middle values, so [1, 2,
     * 3, 4] gives 2.5.
     */
    private fun median(values: List<Double>): Double {
        val sorted = values.sorted(); val mid = sorted.size / 2
        return if (sorted.size % 2 == 0) (sorted[mid - 1] + sorted[mid]) / 2.0 else sorted[mid]
    }
    private fun medianOrNull(values: List<Double>): Double? = values.takeIf { it.isNotEmpty() }?.let { median(it) }
    /**
     * Locale.US fixes the decimal point regardless of device locale, so 1.26 prints as "1.3".
     */
    private fun formatRatio(value: Double): String =
        String.format(Locale.US, "%.1f", value)
}
