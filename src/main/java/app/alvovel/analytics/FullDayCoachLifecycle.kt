/*
 * Works out where the user is in a training day from the day's plan, today's metrics, workouts,
 * and the morning outcome and adaptive reads, then builds the instruction text for that point.
 * evaluate keeps the workouts that belong to the plan day and finds any live or recently finished
 * session. It then picks the current Moment by a fixed priority order. nextMoment, reassessment
 * and stageList build on that choice, and audit checks the finished pieces against each other. The
 * object keeps no state, so each result depends only on the arguments, including the clock value
 * passed in.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import app.alvovel.data.WorkoutRow
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

object FullDayCoachLifecycle {
    private const val WARMUP_MINUTES = 10
    /**
     * 3 * 60 * 60 = 10800 seconds; a session whose latest end is at most this long ago keeps the
     * day in POST_WORKOUT.
     */
    private const val THREE_HOURS_SECONDS = 3 * 60 * 60L

    enum class Moment(val label: String) {
        CALIBRATING("Body model"),
        NEXT_MORNING_REVIEW("Last response"),
        MORNING_CALL("Morning plan"),
        PRE_WORKOUT("Before training"),
        WARMUP_CHECK("Warm-up check"),
        LIVE_SESSION("Live session"),
        POST_WORKOUT("Session response"),
        DAY_COMPLETE("Dose complete"),
        EVENING_CLOSE("Evening close"),
    }

    enum class StageStatus { COMPLETE, CURRENT, NEXT, LATER, NOT_REQUIRED }

    /**
     * label defaults to the moment's own label unless a caller passes one.
     */
    data class Stage(
        val moment: Moment,
        val status: StageStatus,
        val label: String = moment.label,
    )

    data class State(
        val day: String,
        val current: Moment,
        val next: Moment?,
        val action: String,
        val dose: String,
        val stop: String,
        val reassess: String,
        val stages: List<Stage>,
        val audit: Audit,
    ) {
        companion object {
            /**
             * Fallback value with an empty day and no stages; its Audit.EMPTY is set directly
             * rather than produced by audit, so passed is true.
             */
            val EMPTY = State(
                day = "",
                current = Moment.CALIBRATING,
                next = Moment.MORNING_CALL,
                action = "Wait for today's complete body model.",
                dose = "No numeric target yet.",
                stop = "Do not use partial evidence to authorize intensity.",
                reassess = "Recheck after the morning model settles.",
                stages = emptyList(),
                audit = Audit.EMPTY,
            )
        }
    }

    data class Audit(val issues: List<String>) {
        /**
         * True only when no issue strings were collected.
         */
        val passed: Boolean get() = issues.isEmpty()
        companion object { val EMPTY = Audit(emptyList()) }
    }

    fun evaluate(
        plan: AlvovelPlan,
        today: DailyMetric,
        workouts: List<WorkoutRow>,
        outcome: OutcomeRead,
        adaptive: AdaptiveRead,
        nowEpochSec: Long,
        zone: ZoneId = ZoneId.systemDefault(),
    ): State {
        val localNow = Instant.ofEpochSecond(nowEpochSec).atZone(zone)
        // When plan.day does not parse as an ISO local date, the date of nowEpochSec in zone is
        // used instead.
        val day = runCatching { LocalDate.parse(plan.day) }.getOrElse { localNow.toLocalDate() }
        // Workouts starting before 4 a.m. count toward the previous day.
        val dayWorkouts = workouts.filter { w ->
            Instant.ofEpochSecond(w.startTs).atZone(zone).minusHours(4).toLocalDate() == day
        }
        // A workout counts as live unless it has a positive duration that ended at or before now,
        // so an end of 0, an end not after the start, or an end in the future all count as live;
        // the latest start wins if several qualify.
        val liveWorkout = dayWorkouts
            .filter { w -> !(w.endTs > w.startTs && w.endTs <= nowEpochSec) }
            .maxByOrNull { it.startTs }
        // Floored whole minutes since the live start, clamped to 0 for a start in the future; 9
        // min 59 s gives 9.
        val activeMinutes = liveWorkout?.let {
            ((nowEpochSec - it.startTs).coerceAtLeast(0L) / 60L).toInt()
        }
        // The range 1..nowEpochSec excludes an unset end of 0 and ends later than now.
        val completedToday = dayWorkouts.any { w -> w.endTs in 1..nowEpochSec }
        // Uses only the latest finished end; an end exactly 10800 s ago still counts, 10801 s does
        // not, and a null from an empty filter becomes false through == true.
        val recentlyCompleted = completedToday && dayWorkouts
            .filter { w -> w.endTs in 1..nowEpochSec }
            .maxOfOrNull { it.endTs }
            ?.let { end -> nowEpochSec - end <= THREE_HOURS_SECONDS } == true
        // Pending when a complete morning read exists for a workout day other than the plan day,
        // compared as strings.
        val nextMorningPending = outcome.completeMorning &&
            outcome.workoutDay != null &&
            outcome.workoutDay != plan.day
        // Needs a finite strain at or above the band's first value and at least one workout on the
        // day; a missing band or strain gives false.
        val targetMet = plan.coaching.targetExertion?.let { band ->
            today.strain?.takeIf { it.isFinite() && it >= band.first }?.let { dayWorkouts.isNotEmpty() }
        } == true

        // The first matching branch wins, so calibration overrides even a live workout, and a live
        // or recent session overrides the hour. Hours are local: before 11 is morning and 19
        // onward is evening. Between those hours, a rest day or a met target shows DAY_COMPLETE
        // and any other day shows PRE_WORKOUT.
        val current = when {
            plan.truth.call == DailyTruth.Call.CALIBRATING -> Moment.CALIBRATING
            // activeMinutes is non-null whenever liveWorkout is; the explicit check lets the
            // comparison compile.
            liveWorkout != null && activeMinutes != null && activeMinutes < WARMUP_MINUTES ->
                Moment.WARMUP_CHECK
            liveWorkout != null -> Moment.LIVE_SESSION
            recentlyCompleted -> Moment.POST_WORKOUT
            localNow.hour < 11 && nextMorningPending -> Moment.NEXT_MORNING_REVIEW
            localNow.hour < 11 -> Moment.MORNING_CALL
            localNow.hour >= 19 -> Moment.EVENING_CLOSE
            plan.truth.call == DailyTruth.Call.REST -> Moment.DAY_COMPLETE
            targetMet || adaptive.phase == AdaptiveRead.Phase.COMPLETE -> Moment.DAY_COMPLETE
            else -> Moment.PRE_WORKOUT
        }
        val next = nextMoment(current, plan)
        val action = when (current) {
            Moment.CALIBRATING ->
                "Keep normal activity logged while today's body model finishes."
            Moment.NEXT_MORNING_REVIEW ->
                if (outcome.painReported) {
                    "Yesterday's session included pain. Keep painful loading out of today's plan and review the response."
                } else if (outcome.completeMorning) {
                    outcome.response
                } else {
                    "Review how the last completed session landed before setting today's work."
                }
            Moment.MORNING_CALL -> adaptive.action
            Moment.PRE_WORKOUT -> if (plan.truth.call == DailyTruth.Call.REST) {
                "No workout is required today. Use only gentle movement that feels restorative."
            } else {
                "Start only the session written in today's plan. The first 10 minutes are an assessment, not a test."
            }
            Moment.WARMUP_CHECK ->
                "Build easily for 10 minutes. Continue only if heart rate, breathing, symptoms and perceived effort respond normally."
            Moment.LIVE_SESSION -> if (plan.intensityAllowed) {
                "Follow today's frozen target. Hold or reduce the dose when the live response or stop conditions say so."
            } else {
                "Stay inside today's easy cap. The live response may reduce the dose, but it cannot add intensity."
            }
            Moment.POST_WORKOUT -> adaptive.action
            Moment.DAY_COMPLETE ->
                "Today's useful training dose is complete. Normal movement is fine; bonus intensity is not needed."
            Moment.EVENING_CLOSE -> adaptive.action
        }
        // After-workout moments replace the adaptive dose with fixed text only when the day has at
        // least one workout.
        val dose = when (current) {
            Moment.CALIBRATING -> "No numeric target until Recovery, Sleep and Exertion settle together."
            Moment.POST_WORKOUT, Moment.DAY_COMPLETE, Moment.EVENING_CLOSE ->
                if (dayWorkouts.isEmpty()) adaptive.dose
                else "The completed work is today's measured dose. Do not add work only to raise a score."
            else -> adaptive.dose
        }
        val stop = when (current) {
            Moment.WARMUP_CHECK ->
                "Stop for pain, dizziness, unusual breathlessness, abnormal heart-rate response, or a warm-up that feels clearly harder than normal."
            // A reported pain overrides the adaptive stop text in the three after-workout moments.
            Moment.POST_WORKOUT, Moment.DAY_COMPLETE, Moment.EVENING_CLOSE ->
                if (outcome.painReported) {
                    "Stop painful loading. Seek appropriate care for severe, persistent or concerning symptoms."
                } else {
                    adaptive.stop
                }
            else -> adaptive.stop
        }
        // These run last because stageList needs next and audit inspects every string and stage
        // built above.
        val reassess = reassessment(current, next, outcome)
        val stages = stageList(current, next, plan)
        val audit = audit(plan, current, next, action, dose, stop, reassess, stages, activeMinutes)
        return State(plan.day, current, next, action, dose, stop, reassess, stages, audit)
    }

    /**
     * On REST days the morning and pre-workout moments skip straight to EVENING_CLOSE, and
     * EVENING_CLOSE wraps round to the next morning's review.
     */
    private fun nextMoment(current: Moment, plan: AlvovelPlan): Moment? = when (current) {
        Moment.CALIBRATING -> Moment.MORNING_CALL
        Moment.NEXT_MORNING_REVIEW -> Moment.MORNING_CALL
        Moment.MORNING_CALL -> if (plan.truth.call == DailyTruth.Call.REST) {
            Moment.EVENING_CLOSE
        } else Moment.PRE_WORKOUT
        Moment.PRE_WORKOUT -> if (plan.truth.call == DailyTruth.Call.REST) {
            Moment.EVENING_CLOSE
        } else Moment.WARMUP_CHECK
        Moment.WARMUP_CHECK -> Moment.LIVE_SESSION
        Moment.LIVE_SESSION -> Moment.POST_WORKOUT
        Moment.POST_WORKOUT -> Moment.EVENING_CLOSE
        Moment.DAY_COMPLETE -> Moment.EVENING_CLOSE
        Moment.EVENING_CLOSE -> Moment.NEXT_MORNING_REVIEW
    }

    private fun reassessment(
        current: Moment,
        next: Moment?,
        outcome: OutcomeRead,
    ): String = when (current) {
        Moment.CALIBRATING -> "Recheck when Recovery, Sleep and Exertion publish together."
        Moment.NEXT_MORNING_REVIEW -> "Today's plan follows only after the complete morning model is settled."
        // next is EVENING_CLOSE only on REST days, per nextMoment.
        Moment.MORNING_CALL ->
            if (next == Moment.EVENING_CLOSE) "Recheck this evening, or sooner if symptoms change."
            else "Recheck before training, then after the first 10 minutes."
        Moment.PRE_WORKOUT -> "Recheck after 10 easy minutes before adding intensity."
        Moment.WARMUP_CHECK -> "At 10 minutes, compare heart rate, breathing, symptoms and effort with normal."
        Moment.LIVE_SESSION -> "Recheck at the planned dose boundary and immediately for any stop condition."
        Moment.POST_WORKOUT ->
            if (outcome.completeMorning) "The response is recorded; use the next complete morning model for the next decision."
            else "Record the session response now; Alvovel closes the loop next morning."
        Moment.DAY_COMPLETE, Moment.EVENING_CLOSE ->
            "Recheck after the next complete Sleep and same-source morning response."
    }

    private fun stageList(current: Moment, next: Moment?, plan: AlvovelPlan): List<Stage> {
        // The short rest cycle is used unless a rest day still has a warm-up, live or post-workout
        // moment, which only the full cycle contains.
        val cycle = if (plan.truth.call == DailyTruth.Call.REST && current !in setOf(
                Moment.WARMUP_CHECK, Moment.LIVE_SESSION, Moment.POST_WORKOUT
            )
        ) {
            listOf(
                Moment.MORNING_CALL, Moment.DAY_COMPLETE,
                Moment.EVENING_CLOSE, Moment.NEXT_MORNING_REVIEW,
            )
        } else {
            listOf(
                Moment.MORNING_CALL, Moment.PRE_WORKOUT, Moment.WARMUP_CHECK,
                Moment.LIVE_SESSION, Moment.POST_WORKOUT, Moment.DAY_COMPLETE,
                Moment.EVENING_CLOSE, Moment.NEXT_MORNING_REVIEW,
            )
        }
        // CALIBRATING is in neither cycle, so the rail is just it plus the cycle's first moment,
        // MORNING_CALL, which matches nextMoment.
        if (current == Moment.CALIBRATING) {
            return listOf(Stage(Moment.CALIBRATING, StageStatus.CURRENT)) +
                cycle.take(1).map { Stage(it, StageStatus.NEXT) }
        }
        // A moment absent from the cycle falls back to index 0, or to the last index for
        // NEXT_MORNING_REVIEW.
        val currentIndex = cycle.indexOf(current).takeIf { it >= 0 }
            ?: if (current == Moment.NEXT_MORNING_REVIEW) cycle.lastIndex else 0
        return cycle.mapIndexed { index, moment ->
            Stage(
                moment,
                when {
                    // CURRENT and NEXT are checked before position. Example: LIVE_SESSION at index
                    // 3 of the full cycle marks the first three stages COMPLETE, POST_WORKOUT NEXT
                    // and the rest LATER.
                    moment == current -> StageStatus.CURRENT
                    moment == next -> StageStatus.NEXT
                    index < currentIndex -> StageStatus.COMPLETE
                    else -> StageStatus.LATER
                },
            )
        }
    }

    /**
     * Collects human-readable issues instead of throwing; an empty list means the state passed.
     */
    private fun audit(
        plan: AlvovelPlan,
        current: Moment,
        next: Moment?,
        action: String,
        dose: String,
        stop: String,
        reassess: String,
        stages: List<Stage>,
        activeMinutes: Int?,
    ): Audit {
        val issues = mutableListOf<String>()
        if (listOf(action, dose, stop, reassess).any { it.isBlank() }) {
            issues += "Lifecycle omitted a required instruction."
        }
        // Fails when the current moment is missing from the rail or appears more than once.
        if (stages.count { it.status == StageStatus.CURRENT } != 1) {
            issues += "Lifecycle must expose exactly one current stage."
        }
        // The next moment must appear in the rail marked NEXT.
        if (next != null && stages.none { it.moment == next && it.status == StageStatus.NEXT }) {
            issues += "Lifecycle next stage is not represented in the stage rail."
        }
        // The capped live action says "cannot add intensity", so that phrase is excluded before
        // matching "add intensity".
        if (!plan.intensityAllowed && current == Moment.LIVE_SESSION &&
            action.contains("add intensity", ignoreCase = true) &&
            !action.contains("cannot add intensity", ignoreCase = true)
        ) {
            issues += "Lifecycle appears to add intensity behind a closed gate."
        }
        // A target still present on the plan is flagged whenever the moment is CALIBRATING.
        if (current == Moment.CALIBRATING && plan.coaching.targetExertion != null) {
            issues += "Calibrating lifecycle retained a numeric target."
        }
        // Mirrors the under-10-minute condition that selects WARMUP_CHECK in evaluate.
        if (current == Moment.WARMUP_CHECK && activeMinutes != null && activeMinutes >= WARMUP_MINUTES) {
            issues += "Warm-up state exceeded its fixed assessment window."
        }
        // Copies the issues into a read-only list.
        return Audit(issues.toList())
    }
}
