/*
 * Derives the current phase of the user's day and a set of coaching texts from a settled plan,
 * today's metric, the workout list and a logged outcome, for a given instant and zone. evaluate
 * first fixes the plan day, keeps only that day's workouts, then computes flags from workout
 * timing, rounded strain against the plan's target range, and same-day outcome reports. A
 * prioritized branch picks the phase, and each text field branches on that phase and those flags,
 * reading either plan.coreV2 texts or fixed strings. allowsMoreIntensity can be true only when the
 * plan already allows intensity.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import app.alvovel.data.WorkoutRow
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.math.roundToInt

/**
 * Turns one already-settled plan into the current local phase of the day.
 *
 * The coach never re-opens an intensity gate. Later facts can only keep the
 * day closed, stop a session, require observation, or complete the planned dose.
 */
object AdaptiveDayCoach {

    /**
     * The current time arrives as nowEpochSec instead of being read from a clock, so the result
     * depends only on the arguments.
     */
    fun evaluate(
        plan: AlvovelPlan,
        today: DailyMetric,
        workouts: List<WorkoutRow>,
        outcome: OutcomeRead,
        nowEpochSec: Long,
        zone: ZoneId,
    ): AdaptiveRead {
        val now: ZonedDateTime = Instant.ofEpochSecond(nowEpochSec).atZone(zone)
        // An unparseable plan.day becomes null instead of throwing, and the day falls back to the
        // local date of now; sameDayOutcome below still compares the raw strings.
        val planDay: LocalDate? = runCatching { LocalDate.parse(plan.day) }.getOrNull()
        val day: LocalDate = planDay ?: now.toLocalDate()
        // Example: a session starting at 02:30 local on the 6th shifts to 22:30 on the 5th and
        // counts for the 5th, while one starting at 04:00 counts for the 6th.
        val todayWorkouts: List<WorkoutRow> = workouts.filter { w ->
            // Shift by four hours so sessions shortly after midnight still
            // count toward the previous recommendation day.
            Instant.ofEpochSecond(w.startTs).atZone(zone).minusHours(4).toLocalDate() == day
        }
        // A workout whose end is not after its start is treated as still open, as is one whose end
        // lies after now.
        val inProgress: Boolean = todayWorkouts.any { w: WorkoutRow ->
            w.endTs <= w.startTs || w.endTs > nowEpochSec
        }
        val recentWorkoutEnd: Long? = todayWorkouts.maxOfOrNull { it.endTs }
        // True only when the latest end of the day's workouts is 0 to 10,800 seconds (three hours)
        // before now; with no workouts the null result gives false.
        val justFinished: Boolean = recentWorkoutEnd?.let { nowEpochSec - it in 0..10_800 } == true

        // NaN or infinite strain becomes null, which leaves both threshold flags false; 11.5
        // rounds to 12.
        val realizedStrain: Int? = today.strain?.let { value -> if (value.isFinite()) value.roundToInt() else null }
        val target: IntRange? = plan.coaching.targetExertion
        // With a target of 10..14, strain 10 reaches the floor and 15 exceeds the ceiling, while
        // 14 does not exceed it.
        val reachedFloor: Boolean = realizedStrain != null && target != null && realizedStrain >= target.first
        val exceededCeiling: Boolean = realizedStrain != null && target != null && realizedStrain > target.last
        val sameDayOutcome: Boolean = outcome.workoutDay == plan.day
        // Outcome reports count only when their workoutDay string equals plan.day.
        val needsObservation: Boolean = sameDayOutcome &&
            (outcome.painReported || outcome.highReportedFatigue || outcome.status == OutcomeRead.Status.ABOVE_PLAN)

        // Checked in order: a calibrating plan, a running session, a workout ended within three
        // hours. After those, passing the ceiling, or reaching the floor with a workout that day,
        // gives COMPLETE; otherwise the hour picks EVENING from 19:00, MORNING before 11:00 and
        // OPEN between. Example: strain 12, target 10..14, no workouts, 15:00 gives OPEN.
        val phase: AdaptiveRead.Phase = when {
            plan.truth.call == DailyTruth.Call.CALIBRATING -> AdaptiveRead.Phase.CALIBRATING
            inProgress -> AdaptiveRead.Phase.ACTIVE
            justFinished -> AdaptiveRead.Phase.POST_WORKOUT
            !exceededCeiling && !(reachedFloor && todayWorkouts.isNotEmpty()) -> when {
                now.hour >= 19 -> AdaptiveRead.Phase.EVENING
                now.hour < 11 -> AdaptiveRead.Phase.MORNING
                else -> AdaptiveRead.Phase.OPEN
            }
            else -> AdaptiveRead.Phase.COMPLETE
        }

        // Only MORNING, OPEN and ACTIVE can allow more, and never when the plan itself does not
        // allow intensity.
        val canStillRaiseDay: Boolean = plan.intensityAllowed && !needsObservation && !exceededCeiling &&
            phase in setOf(AdaptiveRead.Phase.MORNING, AdaptiveRead.Phase.OPEN, AdaptiveRead.Phase.ACTIVE)

        val title: String = when (phase) {
            AdaptiveRead.Phase.CALIBRATING -> "Wait for today's complete model"
            AdaptiveRead.Phase.MORNING -> plan.coreV2.command.title
            // Once a workout is logged, OPEN replaces the plan's title with a fixed one.
            AdaptiveRead.Phase.OPEN -> if (todayWorkouts.isEmpty()) plan.coreV2.command.title
                else "Use the remaining day deliberately"
            AdaptiveRead.Phase.ACTIVE -> "Stay inside today's plan"
            AdaptiveRead.Phase.POST_WORKOUT -> if (needsObservation) "Stop adding training load" else "Let the workout settle"
            AdaptiveRead.Phase.COMPLETE -> "Today's planned dose is complete"
            AdaptiveRead.Phase.EVENING -> "Close the day for tomorrow"
        }

        val action: String = when (phase) {
            AdaptiveRead.Phase.CALIBRATING ->
                "Keep normal activity logged while Recovery, Sleep and Exertion finish loading together."
            AdaptiveRead.Phase.MORNING -> plan.coreV2.sport.doNow
            // In OPEN a closed intensity gate takes priority over whether a workout exists.
            AdaptiveRead.Phase.OPEN -> when {
                !plan.intensityAllowed -> plan.coreV2.command.doNow
                todayWorkouts.isEmpty() -> plan.coreV2.sport.doNow
                else -> "Use only the work still written in today's plan. Do not repeat the completed session to make the score look better."
            }
            AdaptiveRead.Phase.ACTIVE -> "Follow the planned dose and use symptoms, form and the live response as stop signals."
            AdaptiveRead.Phase.POST_WORKOUT -> when {
                // Same-day pain outranks the general observation text, although pain alone also
                // sets needsObservation.
                outcome.painReported && sameDayOutcome -> "Avoid more loading today and record where pain occurred. Alvovel cannot determine whether it is an injury."
                needsObservation -> "End hard work for today. Recover, eat, hydrate and record how the session felt."
                else -> "Recover now and record whole-session difficulty, muscular fatigue, quality and any pain."
            }
            AdaptiveRead.Phase.COMPLETE -> "Use normal daily movement, food and hydration. Do not add intensity just to raise Exertion."
            AdaptiveRead.Phase.EVENING -> if (todayWorkouts.isEmpty() && plan.intensityAllowed)
                "Use the planned session only if this is your normal training window. Do not compress missed hard work solely to hit a score."
                else "Finish food and hydration, then protect the sleep window that supports tomorrow's plan."
        }

        // A closed gate shows the plan's target even in COMPLETE; otherwise the range prints as
        // first-last, such as 10-14.
        val dose: String = when {
            phase == AdaptiveRead.Phase.CALIBRATING -> "No numeric target until the complete body model settles."
            !plan.intensityAllowed -> plan.coreV2.command.target
            phase == AdaptiveRead.Phase.COMPLETE || needsObservation ->
                if (target != null) "Hold near today's completed Exertion; the planned finish range was ${target.first}-${target.last}."
                else "The planned session is complete; no additional hard work is needed."
            else -> plan.coreV2.command.target
        }

        // Same-day pain wins over the closed gate, and the observation text appears only when the
        // plan allows intensity.
        val stop: String = when {
            outcome.painReported && sameDayOutcome ->
                "Stop painful loading. Seek appropriate care for severe, persistent or concerning symptoms."
            !plan.intensityAllowed -> plan.coreV2.command.limit
            needsObservation -> "No more intensity today. Recheck after the next complete morning model."
            else -> plan.coreV2.command.limit
        }

        val changesMeaning: String =
            if (phase == AdaptiveRead.Phase.CALIBRATING)
                "The recommendation changes only after Recovery, Sleep and Exertion settle together."
            else if (!plan.intensityAllowed)
                "A later page or a good mood cannot reopen the gate. Only a new complete body model can set a new plan."
            else
                "Pain, sickness signs, an abnormal warm-up or a session landing harder than planned can reduce today's recommendation; none can raise it beyond the settled cap."

        // The ABOVE_PLAN status here is checked without requiring the outcome to be from the plan
        // day.
        val addingSomethingExtra: String = when {
            exceededCeiling || outcome.status == OutcomeRead.Status.ABOVE_PLAN ->
                "More work would add load outside today's plan. Alvovel will treat it as above-plan evidence, not extra credit."
            !plan.intensityAllowed ->
                "Going harder would ignore the closed intensity gate and would not improve today's coaching score."
            target != null ->
                "Finishing above Exertion ${target.last} is outside today's plan. The next-morning response decides whether that cost was tolerated."
            else -> "Extra work adds exposure but does not prove a better adaptation."
        }

        val next: String = when (phase) {
            AdaptiveRead.Phase.CALIBRATING -> "Recheck when the full morning sync completes."
            AdaptiveRead.Phase.MORNING, AdaptiveRead.Phase.OPEN ->
                plan.coreV2.lifecycle?.nextAction ?: plan.coaching.checkpoint
            AdaptiveRead.Phase.ACTIVE -> "Recheck after 10 minutes and again before adding intensity."
            AdaptiveRead.Phase.POST_WORKOUT ->
                "Complete the workout response now; Alvovel will close the loop next morning."
            AdaptiveRead.Phase.COMPLETE, AdaptiveRead.Phase.EVENING ->
                "Recheck after the next complete Sleep and same-source morning response."
        }

        // changesMeaning is returned as whatChanges and addingSomethingExtra as ifMore.
        return AdaptiveRead(
            phase = phase,
            title = title,
            action = action,
            dose = dose,
            stop = stop,
            whatChanges = changesMeaning,
            ifMore = addingSomethingExtra,
            next = next,
            allowsMoreIntensity = canStillRaiseDay,
        )
    }
}
