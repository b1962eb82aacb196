/*
 * Builds one day's effort summary from the day's metrics, workout rows and post-workout ratings,
 * returning a headline value plus four display lanes and an explanation. evaluate first narrows
 * workouts to the requested local date and collapses near-identical rows through dedupe, which
 * relies on duplicate and quality. It then pairs each rating with its nearest surviving row. The
 * headline comes only from the daily strain value, while ratings feed the session and strength
 * lanes and daily movement totals feed the movement lane. Every lane is returned as ready-to-show
 * strings, with an Evidence tag saying where its number came from.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import app.alvovel.data.PostWorkoutAssessment
import app.alvovel.data.WorkoutGoal
import app.alvovel.data.WorkoutRow
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * EffortV2 reports the day's demands as separate lanes.
 *
 * The headline value is the day's heart-rate strain. Workout difficulty and strength demand are
 * context. Steps and energy are movement context and never inputs to the headline.
 */
object EffortV2 {
    /**
     * FORMING means the day is not yet evaluated, MEASURED means a headline exists, and INCOMPLETE
     * means the day was evaluated but strain was unusable.
     */
    enum class Status { FORMING, MEASURED, INCOMPLETE }
    /**
     * Stays PARTIAL when the headline is missing or when any deduplicated workout has neither its
     * own finite strain nor a matched rating.
     */
    enum class Coverage { FORMING, PARTIAL, COMPLETE }
    /**
     * The label is the display text shown for each lane's source of evidence.
     */
    enum class Evidence(val label: String) {
        CALCULATED("Calculated"),
        PERSONALIZED("Personalized"),
        REPORTED("Reported"),
        CONTEXT("Context"),
        MISSING("Missing")
    }

    /**
     * The secondary value and unit are only filled by the movement lane, which shows steps beside
     * a movement dose.
     */
    data class Lane(
        val label: String,
        val value: String,
        val unit: String,
        val evidence: Evidence,
        val detail: String,
        val secondaryValue: String? = null,
        val secondaryUnit: String? = null,
    )

    /**
     * evaluatedSessions counts the deduplicated workouts that have strain or a rating, and
     * totalSessions counts all deduplicated workouts; duplicateRowsCollapsed is how many same-day
     * rows dedupe removed.
     */
    data class State(
        val headlineEffort: Double?,
        val status: Status,
        val coverage: Coverage,
        val cardiovascular: Lane,
        val sessionLoad: Lane,
        val muscular: Lane,
        val movement: Lane,
        val evaluatedSessions: Int,
        val totalSessions: Int,
        val duplicateRowsCollapsed: Int,
        val explanation: String,
    )

    fun evaluate(
        dayKey: String,
        daily: DailyMetric?,
        workouts: List<WorkoutRow>,
        assessments: List<PostWorkoutAssessment>,
        dayEvaluated: Boolean,
        zone: ZoneId = ZoneId.systemDefault(),
        strengthDemand: StrengthDemandModel.State? = null,
    ): State {
        /**
         * An unparsable day key gives a null date, and the filter below then keeps every workout
         * rather than none.
         */
        val date = runCatching { LocalDate.parse(dayKey) }.getOrNull()
        val sameDay = workouts.filter { date == null || Instant.ofEpochSecond(it.startTs).atZone(zone).toLocalDate() == date }
        val deduped = dedupe(sameDay)
        val collapsed = sameDay.size - deduped.size
        /**
         * Strain outside 0 to 100, NaN or infinite is treated as absent, so it can never reach the
         * headline.
         */
        val effort = daily?.strain?.takeIf { it.isFinite() && it in 0.0..100.0 }
        val headline = if (dayEvaluated) effort else null
        /**
         * Each rating attaches to the closest row only if that row starts within 300 seconds. When
         * several ratings land on one row, grouping by start time keeps only the closest rating,
         * so a session is never counted twice.
         */
        val matched = assessments.mapNotNull { assessment ->
            deduped.minByOrNull { abs(it.startTs - assessment.workoutStartTs) }
                ?.takeIf { abs(it.startTs - assessment.workoutStartTs) <= 300L }
                ?.let { it to assessment }
        }.groupBy { it.first.startTs }.map { (_, values) -> values.minByOrNull { abs(it.first.startTs - it.second.workoutStartTs) }!! }

        /**
         * Minutes times RPE clamped to 1..10; for example, a 45-minute session rated 7 gives 315
         * points.
         */
        val sessionLoad = matched.sumOf { (row, assessment) ->
            durationMinutes(row) * assessment.rpe.coerceIn(1, 10)
        }
        /**
         * A rated session counts as strength if the rating says so or if the sport name looks like
         * strength work.
         */
        val strength = matched.filter { (row, assessment) -> assessment.goal == WorkoutGoal.STRENGTH || isStrengthSport(row.sport) }
        val strengthLoad = strength.sumOf { (row, assessment) -> durationMinutes(row) * assessment.rpe.coerceIn(1, 10) }
        /**
         * Counts strength-named rows whether rated or not; the strength detail checks this count
         * before anything else.
         */
        val hrStrengthSessions = deduped.count { isStrengthSport(it.sport) }
        val coveredSessions = deduped.count { row ->
            row.strain?.isFinite() == true || matched.any { it.first.startTs == row.startTs }
        }
        val status = when {
            !dayEvaluated -> Status.FORMING
            headline != null -> Status.MEASURED
            else -> Status.INCOMPLETE
        }
        val coverage = when {
            !dayEvaluated -> Coverage.FORMING
            headline == null -> Coverage.PARTIAL
            deduped.isNotEmpty() && coveredSessions != deduped.size -> Coverage.PARTIAL
            else -> Coverage.COMPLETE
        }

        /**
         * The value is rounded to a whole number, so a strain of 42.6 displays as "43".
         */
        val cardiovascular = Lane(
            label = "Cardiovascular",
            value = headline?.roundToInt()?.toString() ?: "--",
            unit = "Exertion",
            evidence = if (headline != null) Evidence.CALCULATED else Evidence.MISSING,
            detail = when {
                !dayEvaluated -> "Waiting for today's body data."
                effort == null -> "There is not enough heart-rate data to calculate today's Cardio Exertion."
                effort == 0.0 -> "No sustained heart-rate demand was measured."
                else -> "Calculated from how high and how long your heart rate rose today."
            }
        )

        val sessionLane = Lane(
            label = "Session demand",
            value = if (matched.isEmpty()) "--" else sessionLoad.roundToInt().toString(),
            unit = "points",
            evidence = if (matched.isEmpty()) Evidence.MISSING else Evidence.REPORTED,
            detail = if (matched.isEmpty()) "Rate how hard the workout felt to add this number."
            else "Workout minutes multiplied by your 1-10 difficulty rating across ${matched.size} rated session${if (matched.size == 1) "" else "s"}."
        )

        /**
         * Priority for the value, unit and evidence is the same in all three branches: the
         * personal-norm ratio first, then the model's reported load, then summed rated strength
         * minutes, then "--".
         */
        val structuredStrengthValue = strengthDemand?.relativeDemandRatio
        val strengthValue = when {
            // A ratio of 1.24 displays as "1.2x".
            structuredStrengthValue != null -> String.format(Locale.US, "%.1fx", structuredStrengthValue)
            strengthDemand?.sessionRpeLoadAu != null -> strengthDemand.sessionRpeLoadAu!!.toString()
            strength.isNotEmpty() -> strengthLoad.roundToInt().toString()
            else -> "--"
        }
        val strengthUnit = when {
            structuredStrengthValue != null -> "personal norm"
            strengthDemand?.sessionRpeLoadAu != null || strength.isNotEmpty() -> "reported points"
            else -> "context"
        }
        val strengthEvidence = when {
            structuredStrengthValue != null -> Evidence.PERSONALIZED
            strengthDemand?.sessionRpeLoadAu != null || strength.isNotEmpty() -> Evidence.REPORTED
            else -> Evidence.MISSING
        }
        /**
         * Because hrStrengthSessions counts only sport names, a session rated with the STRENGTH
         * goal but a non-strength sport name still gets the no-session text here.
         */
        val strengthDetail = when {
            hrStrengthSessions == 0 -> "No strength session recorded."
            strengthDemand != null && strengthDemand.confidence == StrengthDemandModel.Confidence.FORMING -> strengthDemand.detail
            strengthDemand?.relativeDemandRatio != null -> strengthDemand.detail
            strength.isEmpty() -> "Rate how hard your strength session felt to add this number."
            else -> "Whole-session difficulty is reported evidence; structured strength demand is still forming."
        }
        val strengthLane = Lane("Strength demand", strengthValue, strengthUnit, strengthEvidence, strengthDetail)

        /**
         * Provider totals are range-checked: active minutes must fit in one day (0 to 1,440), and
         * steps and energy must be non-negative.
         */
        val movementDose = MovementDose.resolve(daily)
        val activeMinutes = daily?.activeMinutes?.takeIf { it in 0..1_440 }
        val steps = daily?.steps?.takeIf { it >= 0 }
        val activeKcal = daily?.activeKcalEst?.takeIf { it.isFinite() && it >= 0.0 }
        /**
         * A movement dose outranks steps, and steps outrank active energy; zone minutes show as
         * "value/target".
         */
        val movementValue = when {
            movementDose?.kind == MovementDose.Kind.ZONE_MINUTES -> "${movementDose.value}/${movementDose.target}"
            movementDose != null -> movementDose.value.toString()
            steps != null -> steps.toString()
            activeKcal != null -> activeKcal.roundToInt().toString()
            else -> "--"
        }
        val movementUnit = when {
            movementDose?.kind == MovementDose.Kind.ZONE_MINUTES -> "zone min"
            movementDose != null -> "active min"
            steps != null -> "steps"
            activeKcal != null -> "active kcal"
            else -> "context"
        }
        val movementDetail = when {
            movementDose?.kind == MovementDose.Kind.ZONE_MINUTES && steps != null ->
                "${movementDose.value} provider-measured Zone Minutes toward today's ${movementDose.target}-minute pace and ${String.format(Locale.US, "%,d", steps)} steps are recorded. Zone Minutes describe intensity; Cardio Exertion still uses the full heart-rate dose."
            movementDose?.kind == MovementDose.Kind.ZONE_MINUTES ->
                "${movementDose.value} provider-measured Zone Minutes toward today's ${movementDose.target}-minute pace. This is intensity context, not a substitute for Cardio Exertion."
            activeMinutes != null && steps != null ->
                "$activeMinutes provider-measured active minutes and ${String.format(Locale.US, "%,d", steps)} steps are recorded today. Neither raises Cardio Exertion without heart-rate evidence."
            activeMinutes != null ->
                "Provider-measured active time describes today's movement, but does not raise Cardio Exertion without heart-rate evidence."
            steps != null ->
                "Steps provide movement context but do not raise Cardio Exertion by themselves."
            activeKcal != null ->
                "Active energy provides movement context but does not raise Cardio Exertion by itself."
            else ->
                "No provider movement total is available for this day."
        }
        /**
         * Active minutes alone do not count as evidence, since they never supply the lane's value.
         * Steps appear as the secondary value only when a dose already holds the main slot.
         */
        val movementLane = Lane(
            "Movement",
            movementValue,
            movementUnit,
            if (movementDose == null && steps == null && activeKcal == null) Evidence.MISSING else Evidence.CONTEXT,
            movementDetail,
            steps?.takeIf { movementDose != null }?.toString(),
            "steps".takeIf { steps != null && movementDose != null },
        )

        /**
         * The order matters: a zero strain is checked only after null, so "no load detected" is
         * reserved for a valid, evaluated zero.
         */
        val explanation = when {
            !dayEvaluated -> "Today's Exertion is still being calculated. Alvovel will not substitute a workout average."
            effort == null && deduped.isNotEmpty() -> "${deduped.size} workout${if (deduped.size == 1) " is" else "s are"} recorded, but there is not enough heart-rate data for today's Cardio Exertion."
            effort == null -> "There is not enough heart-rate data to calculate today's Cardio Exertion."
            effort == 0.0 && deduped.isEmpty() -> "No sustained heart-rate load was detected today. Steps are shown separately."
            effort == 0.0 -> "A workout was recorded, but heart rate stayed below the load threshold or HR coverage was incomplete."
            else -> "Cardio Exertion comes from heart rate. Workout difficulty and strength work are shown separately."
        }
        return State(headline, status, coverage, cardiovascular, sessionLane, strengthLane, movementLane, coveredSessions, deduped.size, collapsed, explanation)
    }

    /** Collapses rows that start within five minutes and mostly overlap, keeping the row with the most populated fields. */
    internal fun dedupe(rows: List<WorkoutRow>): List<WorkoutRow> = buildList {
        rows.sortedBy { it.startTs }.forEach { row ->
            val index = indexOfFirst { duplicate(it, row) }
            if (index < 0) add(row) else {
                if (quality(row) > quality(this[index])) this[index] = row
            }
        }
    }

    private fun duplicate(a: WorkoutRow, b: WorkoutRow): Boolean {
        // Starts more than 300 seconds apart are never duplicates, however much the rows overlap.
        if (abs(a.startTs - b.startTs) > 300) return false
        // Overlap is measured against the shorter row. For rows spanning 0–3600 and 120–3000, the
        // overlap is 2880 s and the shorter row is 2880 s, a ratio of 1.0, so they collapse.
        val overlap = min(a.endTs, b.endTs) - max(a.startTs, b.startTs)
        // Durations are clamped to at least one second so a zero-length row cannot divide by zero;
        // negative overlap is clamped to zero below.
        val shorter = min((a.endTs - a.startTs).coerceAtLeast(1), (b.endTs - b.startTs).coerceAtLeast(1))
        return overlap.coerceAtLeast(0).toDouble() / shorter >= 0.80
    }

    /**
     * Scores a row from 0 to 6 by how many of these optional fields are non-null.
     */
    private fun quality(row: WorkoutRow): Int = listOfNotNull(
        row.strain, row.avgHr, row.maxHr, row.energyKcal, row.distanceM, row.zonesJSON
    ).size

    /**
     * A recorded duration is preferred over the span between timestamps; negative values become
     * zero, and for example 2700 seconds gives 45.0 minutes.
     */
    private fun durationMinutes(row: WorkoutRow): Double =
        (row.durationS ?: (row.endTs - row.startTs).toDouble()).coerceAtLeast(0.0) / 60.0

    private fun isStrengthSport(sport: String): Boolean {
        val value = sport.lowercase(Locale.ROOT)
        // A case-insensitive substring match, so a name such as "Weightlifting" matches "weight".
        return listOf("strength", "weight", "lifting", "gym", "resistance", "crossfit").any(value::contains)
    }
}
