/*
 * Builds a post-workout response receipt by scoring five domains (workout dose, cardiac recovery,
 * next-morning body signals, sleep and the user's own rating) and folding them into one overall
 * state with a title and summary. evaluate first looks for the daily metric of the morning after
 * the workout. If that morning is missing or incomplete, it returns PENDING while the workout
 * ended under 48 hours ago and INSUFFICIENT after that. Otherwise the body and sleep domains
 * compare that morning with earlier mornings from the same base source, and counts of HIGHER_COST
 * and WATCH domains decide the verdict. The count of comparable prior sessions only sets a label
 * and the reported count. No state is kept between calls.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import app.alvovel.data.PostWorkoutAssessment
import app.alvovel.data.WorkoutPlanSnapshot
import app.alvovel.data.WorkoutRow
import java.time.Instant
import java.time.ZoneId
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt

object AdaptationReceipt {

    /**
     * Earlier same-source mornings required before body or sleep are compared; it is also the
     * minimum for the sleep-efficiency baseline.
     */
    const val MIN_BASELINE_DAYS = 7
    /**
     * Only switches the comparison label between "ready" and "learning"; it never changes the
     * state.
     */
    const val MIN_COMPARABLE = 6
    /**
     * Hours after workout end during which a missing morning still counts as PENDING rather than
     * INSUFFICIENT.
     */
    private const val NEXT_MORNING_TIMEOUT_HOURS = 48.0

    /**
     * PENDING and INSUFFICIENT come only from the missing-morning path; the other states come from
     * the domain tally in evaluate.
     */
    enum class State { PENDING, LEARNING, WITHIN_PATTERN, WATCH, HIGHER_COST, CAUTION, INSUFFICIENT }

    enum class DomainState { PENDING, NO_DATA, MEASURED, WITHIN_PATTERN, WATCH, HIGHER_COST }

    /**
     * dailyHistory may arrive unsorted because evaluate sorts it; zone fixes the day boundaries
     * used to find the next morning.
     */
    data class Input(
        val workout: WorkoutRow,
        val plan: WorkoutPlanSnapshot?,
        val assessment: PostWorkoutAssessment?,
        val cardio: WorkoutCardioAnalysis.Result?,
        val dailyHistory: List<DailyMetric>,
        val priorWorkouts: List<WorkoutRow>,
        val nowEpochSec: Long,
        val zone: ZoneId = ZoneId.systemDefault(),
    )

    data class Domain(
        val key: String,
        val label: String,
        val value: String,
        val detail: String,
        val state: DomainState,
    )

    /**
     * nextMorningDay is null whenever the next morning is absent or lacks the evidence
     * hasMorningEvidence requires.
     */
    data class Result(
        val state: State,
        val title: String,
        val summary: String,
        val domains: List<Domain>,
        val comparableSessions: Int,
        val comparisonLabel: String,
        val sourceLabel: String?,
        val nextMorningDay: String?,
    )

    fun evaluate(input: Input): Result {
        val workout = input.workout
        // The next morning is the calendar day after the workout start (shifted back four hours) in the input zone.
        val endDay = Instant.ofEpochSecond(workout.startTs)
            .atZone(input.zone)
            .minusHours(4)
            .toLocalDate()
        /**
         * Day strings are matched by equality here and ordered with string comparison in the
         * baseline helpers, so DailyMetric.day must use the same ISO form as LocalDate.toString.
         */
        val nextDay = endDay.plusDays(1).toString()
        /**
         * Sorting by day puts earlier mornings first, so takeLast in the baseline helpers picks
         * the most recent ones.
         */
        val same = input.dailyHistory.sortedBy { it.day }
        /**
         * If several rows share the next day, the first in sorted order wins, and its source then
         * decides which history becomes the baseline.
         */
        val next = same.firstOrNull { it.day == nextDay }
        val comparable = comparableSessions(workout, input.priorWorkouts)
        val comparison = if (comparable >= MIN_COMPARABLE) {
            "$comparable comparable sessions · descriptive pattern ready"
        } else {
            "$comparable/${MIN_COMPARABLE} comparable sessions · learning your response"
        }
        val sourceKey = next?.let { BodySourceIds.baseSource(it.deviceId) }
        /**
         * sourceDays still includes the next morning and later days; bodyDomain and sleepDomain
         * keep only days before it.
         */
        val sourceDays = next?.let {
            same.filter { day -> BodySourceIds.baseSource(day.deviceId) == sourceKey }
        } ?: emptyList()
        /**
         * Null when the next morning has no device id.
         */
        val sourceLabel = next?.deviceId?.let { BodySourceIds.baseSource(it) }

        val cardiacDomain = cardiacDomain(input.cardio)
        val reportedDomain = reportedDomain(input.assessment)
        if (next == null || !hasMorningEvidence(next)) {
            // Elapsed time is clamped at zero, so a clock before the workout end still reads as
            // waiting; ended 30 hours ago gives PENDING, 50 hours gives INSUFFICIENT.
            val waiting = ((input.nowEpochSec - workout.endTs).coerceAtLeast(0) / 3600.0) < NEXT_MORNING_TIMEOUT_HOURS
            val domains = listOf(
                doseDomain(workout, input.plan),
                cardiacDomain,
                Domain(
                    "morning", "Next morning",
                    if (waiting) "Pending" else "Unavailable",
                    if (waiting) "Alvovel will join the next complete Sleep and body-signal model after it arrives."
                    else "No complete next-morning body model was captured for this workout.",
                    if (waiting) DomainState.PENDING else DomainState.NO_DATA,
                ),
                reportedDomain,
            )
            return Result(
                state = if (waiting) State.PENDING else State.INSUFFICIENT,
                title = if (waiting) "Response receipt pending" else "Response could not be completed",
                summary = if (waiting) {
                    "Immediate workout evidence is saved. Alvovel is waiting for the next complete morning before judging the response."
                } else {
                    "The workout remains in your history, but Alvovel will not infer recovery without a complete next morning."
                },
                domains = domains,
                comparableSessions = comparable,
                comparisonLabel = comparison,
                sourceLabel = sourceLabel,
                nextMorningDay = null,
            )
        }

        val body = bodyDomain(next, sourceDays)
        val sleep = sleepDomain(next, sourceDays)
        val domains = listOf(doseDomain(workout, input.plan), cardiacDomain, body, sleep, reportedDomain)
        val higher = domains.count { it.state == DomainState.HIGHER_COST }
        val watch = domains.count { it.state == DomainState.WATCH }
        /**
         * Pain overrides every tally. Dose and cardiac only reach MEASURED or NO_DATA, so only
         * body, sleep and reported can be counted; e.g. body HIGHER_COST plus reported WATCH gives
         * WATCH.
         */
        val state = when {
            input.assessment?.painDuringOrAfter == true -> State.CAUTION
            higher >= 2 -> State.HIGHER_COST
            higher == 1 || watch >= 2 -> State.WATCH
            // Sleep NO_DATA is allowed, but sleep MEASURED (baseline still forming) drops the
            // result to LEARNING.
            body.state == DomainState.WITHIN_PATTERN &&
                sleep.state in setOf(DomainState.WITHIN_PATTERN, DomainState.NO_DATA) -> State.WITHIN_PATTERN
            else -> State.LEARNING
        }
        val title = when (state) {
            State.HIGHER_COST -> "Higher response cost"
            State.CAUTION -> "Pain was reported"
            State.WATCH -> "Watch the recovery response"
            State.WITHIN_PATTERN -> "Response within your pattern"
            State.LEARNING -> "Response captured"
            // Never chosen on this path; listed because the when must cover every State.
            State.PENDING -> "Response receipt pending"
            State.INSUFFICIENT -> "Response could not be completed"
        }
        val summary = when (state) {
            State.HIGHER_COST -> "At least two measured response domains were more disrupted than your personal baseline after this session."
            State.CAUTION -> "Alvovel cannot identify an injury. Avoid painful loading and use symptoms, function and professional care when needed."
            State.WATCH -> "One response domain was meaningfully displaced, or several domains need watching. Keep the next session controlled."
            State.WITHIN_PATTERN -> "The next-morning body and sleep response showed no clear disruption beyond your personal pattern."
            State.LEARNING -> "The response is recorded, but Alvovel needs more baseline or comparable sessions before making a stronger comparison."
            State.PENDING -> "Alvovel is waiting for the next complete morning."
            State.INSUFFICIENT -> "Required follow-up evidence was unavailable."
        }
        return Result(state, title, summary, domains, comparable, comparison, sourceLabel, next.day)
    }

    /**
     * Strain outside 0 to 100 is treated as missing. The plan comparison runs only when both the
     * plan and a valid strain exist.
     */
    private fun doseDomain(workout: WorkoutRow, plan: WorkoutPlanSnapshot?): Domain {
        val exertion = workout.strain?.takeIf { it in 0.0..100.0 }
        if (plan != null && exertion != null) {
            val validation = WorkoutOutcomeValidation.read(
                WorkoutOutcomeValidation.Observation(plan, exertion, null, null)
            )
            val detail = when (validation.targetResult) {
                WorkoutOutcomeValidation.TargetResult.IN_RANGE -> "Inside the frozen Alvovel Plan range."
                WorkoutOutcomeValidation.TargetResult.BELOW -> "Below the frozen Alvovel Plan range."
                WorkoutOutcomeValidation.TargetResult.ABOVE -> "Above the frozen Alvovel Plan range."
                WorkoutOutcomeValidation.TargetResult.NO_CARDIO_TARGET -> "The frozen plan did not set a numeric Exertion target."
            }
            return Domain(
                "dose", "Workout dose",
                validation.projectedDayExertion?.roundToInt()?.toString() ?: exertion.roundToInt().toString(),
                detail, DomainState.MEASURED,
            )
        }
        return Domain(
            "dose", "Workout dose",
            exertion?.roundToInt()?.toString() ?: "--",
            "The workout was saved, but no frozen start plan was available for a target comparison.",
            if (exertion != null) DomainState.MEASURED else DomainState.NO_DATA,
        )
    }

    /**
     * The value shows the first available of the 1-minute drop, the 2-minute drop or HR coverage.
     * State is MEASURED only when a recovery object exists, so coverage alone stays NO_DATA.
     */
    private fun cardiacDomain(cardio: WorkoutCardioAnalysis.Result?): Domain {
        val recovery = cardio?.recovery
        val value = when {
            recovery?.oneMinDrop != null -> "${recovery.oneMinDrop} bpm at 1 min"
            recovery?.twoMinDrop != null -> "${recovery.twoMinDrop} bpm at 2 min"
            cardio?.coveragePct != null -> "${cardio.coveragePct}% HR coverage"
            else -> "--"
        }
        return Domain(
            "cardiac", "Cardiac recovery", value,
            recovery?.message ?: cardio?.takeIf { it.evidence == WorkoutCardioAnalysis.Evidence.PARTIAL }?.explanation
                ?: cardio?.takeIf { it.evidence == WorkoutCardioAnalysis.Evidence.MEASURED }?.explanation
                ?: "No supported post-workout heart-rate recovery was captured.",
            if (recovery != null) DomainState.MEASURED else DomainState.NO_DATA,
        )
    }

    /**
     * Uses up to 30 earlier same-source mornings. For example, 4 earlier mornings returns "Needs 3
     * more". Only the hrv, rhr and respRate signals from ReadinessEngine are kept.
     */
    private fun bodyDomain(next: DailyMetric, sourceHistory: List<DailyMetric>): Domain {
        val baseline = sourceHistory.filter { it.day < next.day }.takeLast(30)
        if (baseline.size < MIN_BASELINE_DAYS) {
            return Domain(
                "body", "Next-morning signals", "Forming",
                "Needs ${MIN_BASELINE_DAYS - baseline.size} more same-source baseline mornings.",
                DomainState.NO_DATA,
            )
        }
        // The next morning is appended after the baseline and named as the day to evaluate.
        val signals = ReadinessEngine.evaluate(baseline + next, next.day).signals
            .filter { it.key in setOf("hrv", "rhr", "respRate") }
        val concerns = signals.count { it.flag == ReadinessEngine.Flag.BAD }
        val watch = signals.count { it.flag == ReadinessEngine.Flag.WATCH }
        val state = when {
            concerns >= 2 -> DomainState.HIGHER_COST
            concerns == 1 || watch >= 2 -> DomainState.WATCH
            signals.isNotEmpty() -> DomainState.WITHIN_PATTERN
            else -> DomainState.NO_DATA
        }
        // GOOD signals are dropped unless there is only one signal. At most two explanations are
        // shown. If none remain, the blank string falls back to the default text.
        val detail = signals
            .filterNot { it.flag == ReadinessEngine.Flag.GOOD && signals.size != 1 }
            .take(2).joinToString(" · ") { it.evidence ?: it.detail }
            .ifBlank { "HRV, resting HR and respiration remained inside your personal bands." }
        return Domain("body", "Next-morning signals", when (state) {
            DomainState.HIGHER_COST -> "More displaced"
            DomainState.WATCH -> "Watch"
            DomainState.WITHIN_PATTERN -> "Within pattern"
            else -> "Forming"
        }, detail, state)
    }

    private fun sleepDomain(next: DailyMetric, sourceHistory: List<DailyMetric>): Domain {
        // hasMorningEvidence only checked for non-null, so non-finite or zero sleep still lands
        // here as NO_DATA.
        val minutes = next.totalSleepMin?.takeIf { it.isFinite() && it > 0 }
        if (minutes == null) {
            return Domain("sleep", "Sleep response", "--",
                "No supported sleep duration followed this workout.", DomainState.NO_DATA)
        }
        // takeLast runs before mapNotNull, so mornings without sleep shrink the 14-day window
        // instead of reaching further back.
        val baseline = sourceHistory.filter { it.day < next.day }.takeLast(14).mapNotNull { it.totalSleepMin }
        if (baseline.size < MIN_BASELINE_DAYS) {
            return Domain("sleep", "Sleep response", minutes.fmt,
                "Sleep was captured; the same-source comparison is still forming.", DomainState.MEASURED)
        }
        val average = baseline.average()
        // The 30-minute floor stops a very steady history from flagging small dips. With average
        // 450 and sd 20, sd becomes 30, so HIGHER_COST needs a delta of -60 or less and WATCH -35
        // or less; 400 minutes slept gives -50, which is WATCH.
        val sd = sampleSd(baseline).coerceAtLeast(30.0)
        val delta = minutes - average
        val efficiencyBase = sourceHistory.filter { it.day < next.day }.takeLast(14)
            .mapNotNull { normalizeEfficiency(it.efficiency) }
        // The drop is in percentage points and is null without a next-morning value or 7 baseline
        // values, which then counts as 0. For example, a baseline of 90 and next 0.8 (80) gives
        // 10, which is HIGHER_COST.
        val efficiencyDrop = normalizeEfficiency(next.efficiency)
            ?.let { e -> if (efficiencyBase.size >= MIN_BASELINE_DAYS) efficiencyBase.average() - e else null }
        val state = when {
            delta <= -max(60.0, 1.5 * sd) || (efficiencyDrop ?: 0.0) >= 10.0 -> DomainState.HIGHER_COST
            delta <= -max(35.0, sd) || (efficiencyDrop ?: 0.0) >= 6.0 -> DomainState.WATCH
            else -> DomainState.WITHIN_PATTERN
        }
        val signed = if (delta >= 0) "+${delta.roundToInt()}" else delta.roundToInt().toString()
        return Domain("sleep", "Sleep response", when (state) {
            DomainState.HIGHER_COST -> "Lower than pattern"
            DomainState.WATCH -> "Below pattern"
            else -> "Within pattern"
        }, "${minutes.fmt} slept · $signed min versus your prior same-source average.", state)
    }

    /**
     * A missing assessment is NO_DATA, so it never raises the overall state. Pain, a technique
     * concern, fatigue of 85 or more, or quality of 25 or less gives HIGHER_COST. RPE of 9 or
     * more, fatigue of 70 or more, or quality of 40 or less gives WATCH.
     */
    private fun reportedDomain(assessment: PostWorkoutAssessment?): Domain {
        if (assessment == null) return Domain(
            "reported", "Reported response", "Optional",
            "No session rating was added; this does not count against the receipt.", DomainState.NO_DATA,
        )
        val state = when {
            assessment.painDuringOrAfter || assessment.techniqueConcern ||
                assessment.muscularFatiguePct >= 85.0 || assessment.sessionQualityPct <= 25.0 -> DomainState.HIGHER_COST
            assessment.rpe >= 9 || assessment.muscularFatiguePct >= 70.0 || assessment.sessionQualityPct <= 40.0 -> DomainState.WATCH
            else -> DomainState.WITHIN_PATTERN
        }
        // Pain takes priority over a technique concern in the shown value; otherwise the RPE is
        // shown.
        val value = when {
            assessment.painDuringOrAfter -> "Pain reported"
            assessment.techniqueConcern -> "Technique concern"
            else -> "RPE ${assessment.rpe}/10"
        }
        return Domain("reported", "Reported response", value,
            "Quality ${assessment.sessionQualityPct.roundToInt()}% · muscular fatigue ${assessment.muscularFatiguePct.roundToInt()}%.",
            state)
    }

    /**
     * Counts prior workouts that start strictly earlier, share the base source and sport family,
     * and have a comparable duration. Later or same-start rows in the list are ignored.
     */
    private fun comparableSessions(workout: WorkoutRow, rows: List<WorkoutRow>): Int {
        val family = WorkoutCardioAnalysis.sportFamily(workout)
        val source = BodySourceIds.baseSource(workout.deviceId)
        val targetMinutes = workout.durationMinutes()
        return rows.count { prior ->
            prior.startTs < workout.startTs &&
                BodySourceIds.baseSource(prior.deviceId) == source &&
                WorkoutCardioAnalysis.sportFamily(prior) == family &&
                comparableDuration(targetMinutes, prior.durationMinutes())
        }
    }

    /**
     * Accepts durations from 70% to 130% of the target; a 60-minute target matches 42 to 78
     * minutes. A zero or negative duration on either side never matches.
     */
    private fun comparableDuration(target: Double, candidate: Double): Boolean {
        if (target <= 0.0 || candidate <= 0.0) return false
        val ratio = candidate / target
        return ratio in 0.7..1.3
    }

    /**
     * durationS is preferred; otherwise end minus start is used, and negative spans clamp to zero.
     */
    private fun WorkoutRow.durationMinutes(): Double =
        ((durationS ?: (endTs - startTs).toDouble()).coerceAtLeast(0.0) / 60.0)

    /**
     * Needs sleep plus either a recovery score or both HRV and resting HR.
     */
    private fun hasMorningEvidence(day: DailyMetric): Boolean =
        (day.recovery != null || (day.avgHrv != null && day.restingHr != null)) && day.totalSleepMin != null

    /**
     * Values of 1.0 or less are read as fractions, so 0.85 becomes 85. Results outside 30 to 100
     * are discarded, so 0.2 (20) and 25 both return null.
     */
    private fun normalizeEfficiency(value: Double?): Double? {
        if (value == null || !value.isFinite()) return null
        val percent = if (value <= 1.0) value * 100.0 else value
        return percent.takeIf { it in 30.0..100.0 }
    }

    /**
     * Uses the n-1 sample divisor; with fewer than two values it returns 0, which sleepDomain then
     * raises to its 30-minute floor.
     */
    private fun sampleSd(values: List<Double>): Double {
        if (values.size < 2) return 0.0
        val mean = values.average()
        return sqrt(values.sumOf { (it - mean) * (it - mean) } / (values.size - 1))
    }

    /**
     * Rounds to whole minutes and clamps negatives, so 457.6 becomes "7h 38m" and -5 becomes "0h
     * 0m".
     */
    private val Double.fmt: String
        get() {
            val total = roundToInt().coerceAtLeast(0)
            return "${total / 60}h ${total % 60}m"
        }
}
