package app.alvovel.analytics

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Pure transformation-domain engines and their records: conservative
 * body-measurement trend honesty and related domain types.
 */
object TransformationDomain {
    /* --------------------------------------------------------------------- */
    /* Comparable body-measurement trends.                                  */
    /* --------------------------------------------------------------------- */

    enum class MeasurementConfidence { NONE, SINGLE, EARLY, COMPARABLE }

    enum class BodyArea {
        NECK,
        SHOULDER,
        ELBOW,
        WRIST_HAND,
        UPPER_BACK,
        LOWER_BACK,
        HIP,
        KNEE,
        ANKLE_FOOT,
        OTHER
    }

    data class BodyMeasurement(
        val day: LocalDate,
        val weightKg: Double? = null,
        val waistCm: Double? = null,
        /** The athlete uses the same conditions/device/method as prior weights. */
        val comparableConditions: Boolean
    )

    data class BodyMeasurementTrend(
        val validMeasurements: Int,
        val comparableMeasurements: Int,
        val spanDays: Long,
        val weightChangeKg: Double?,
        val waistChangeCm: Double?,
        val confidence: MeasurementConfidence,
        val explanation: String
    )

    /**
     * Summarizes the measured direction without treating sparse, differently
     * conditioned observations as a pseudo-precise weight history. The engine
     * deliberately does not infer body-composition phase, fat mass, fluid shifts,
     * or causes; it reports comparable measured values and their span.
     */
    object BodyMeasurementEngine {
        private const val MIN_TREND_DAYS = 14L
        private const val COMPARABLE_TREND_DAYS = 21L

        fun isValid(measurement: BodyMeasurement, asOfDay: LocalDate): Boolean {
            // Future-dated observations relative to asOfDay are excluded rather than clamped.
            if (measurement.day.isAfter(asOfDay)) return false
            val weight = measurement.weightKg
            // Out-of-range or non-finite weight rejects the whole observation, including any valid
            // waist value on it.
            if (weight != null &&
                (!weight.isFinite() || weight < 30.0 || weight > 300.0)
            ) return false
            val waist = measurement.waistCm
            if (waist != null &&
                (!waist.isFinite() || waist < 40.0 || waist > 220.0)
            ) return false
            // An observation with neither value carries nothing to trend and is rejected.
            return measurement.weightKg != null || measurement.waistCm != null
        }

        fun summarize(measurements: List<BodyMeasurement>, asOfDay: LocalDate): BodyMeasurementTrend {
            // Sorting by day lets first and last below mean earliest and latest; same-day
            // observations keep input order.
            val valid = measurements
                .filter { isValid(it, asOfDay) }
                .sortedBy { it.day }
            // Only comparable observations feed the span, changes and confidence; the rest count
            // only toward validMeasurements.
            val comparable = valid.filter { it.comparableConditions }
            val first = comparable.firstOrNull()
            val last = comparable.lastOrNull()
            // Span runs between the earliest and latest comparable observations, even when one of
            // them has only a waist or only a weight value.
            val span = if (first == null || last == null) 0L else ChronoUnit.DAYS.between(first.day, last.day)
            val weighed = comparable.filter { it.weightKg != null }
            val measuredWaist = comparable.filter { it.waistCm != null }
            val enoughTime = span >= MIN_TREND_DAYS
            // Needs two weighed observations plus a span of at least 14 days; a span of 13 days
            // leaves the change null even with many weights.
            val weightChange = if (enoughTime && weighed.size >= 2)
                // Change is last minus first weighed comparable observation, not a fit: 82.0 then
                // 80.5 gives -1.5; intermediate values are ignored.
                weighed.last().weightKg!! - weighed.first().weightKg!!
            else null
            val waistChange = if (enoughTime && measuredWaist.size >= 2)
                measuredWaist.last().waistCm!! - measuredWaist.first().waistCm!!
            else null
            val confidence = when {
                comparable.isEmpty() -> MeasurementConfidence.NONE
                comparable.size == 1 -> MeasurementConfidence.SINGLE
                span < MIN_TREND_DAYS -> MeasurementConfidence.EARLY
                // Reached only once the span is at least MIN_TREND_DAYS, so COMPARABLE needs at
                // least three comparable observations spanning 21 days or more.
                comparable.size < 3 || span < COMPARABLE_TREND_DAYS -> MeasurementConfidence.EARLY
                else -> MeasurementConfidence.COMPARABLE
            }
            val explanation = when (confidence) {
                MeasurementConfidence.NONE -> "No comparable body measurements are available."
                MeasurementConfidence.SINGLE -> "One comparable observation is a baseline, not a trend."
                // EARLY covers both a short span and too few or too short comparable observations,
                // so a change can be reported here with EARLY confidence.
                MeasurementConfidence.EARLY ->
                    if (weightChange == null && waistChange == null) {
                        "The observations are too close together to interpret as a body trend."
                    } else {
                        "A measured change is visible, but more comparable check-ins are needed before adapting the plan."
                    }
                MeasurementConfidence.COMPARABLE ->
                    "At least three comparable observations across three or more weeks support a measured trajectory. This does not identify body composition or cause."
            }
            return BodyMeasurementTrend(
                validMeasurements = valid.size,
                comparableMeasurements = comparable.size,
                spanDays = span,
                weightChangeKg = weightChange,
                waistChangeCm = waistChange,
                confidence = confidence,
                explanation = explanation
            )
        }
    }

    /* --------------------------------------------------------------------- */
    /* Check-in cadence.                                                     */
    /* --------------------------------------------------------------------- */

    enum class CheckInCadence { WEEKLY, FOUR_WEEK }

}
