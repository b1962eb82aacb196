/*
 * Places a user in a daily coaching cycle from a plan, logged workouts and a clock time, then
 * names the following moment and fixed advice for it. evaluate groups workouts into a day that
 * rolls over at 04:00 local time. It picks the current moment by a priority chain and maps it to
 * the next one in a fixed ring.
 */
package app.alvovel.analytics

import app.alvovel.data.WorkoutRow
import java.time.Instant
import java.time.ZoneId

object CoachLifecycleV2 {
    enum class Moment { MORNING, WARMUP, ACTIVE, POST_WORKOUT, EVENING, NEXT_MORNING }

    data class State(val current: Moment, val next: Moment, val nextAction: String)

    fun evaluate(
        plan: AlvovelPlan,
        workouts: List<WorkoutRow>,
        nowEpochSec: Long,
        zone: ZoneId = ZoneId.systemDefault(),
    ): State {
        val now = Instant.ofEpochSecond(nowEpochSec).atZone(zone)
        val today = now.minusHours(4).toLocalDate()
        /**
         * A workout counts for today when its start, shifted back four hours, falls on the date of
         * now shifted back the same four hours, so a 02:00 start belongs to the previous day.
         */
        val todaysWorkouts = workouts.filter {
            Instant.ofEpochSecond(it.startTs).atZone(zone).minusHours(4).toLocalDate() == today
        }
        /**
         * A workout is active if its end is not after its start or still lies ahead; startTs 1000
         * with endTs 1000 counts.
         */
        val active = todaysWorkouts.any { it.endTs <= it.startTs || it.endTs > nowEpochSec }
        /**
         * This is null when no workout falls on today, which rules out POST_WORKOUT.
         */
        val lastEnd = todaysWorkouts.maxOfOrNull { it.endTs }

        /**
         * The first matching branch wins, so an active workout outranks every clock rule. The hour
         * checks use unshifted local time.
         */
        val current = when {
            active -> Moment.ACTIVE
            // The window is inclusive: a workout that ended exactly 10800 seconds ago still gives
            // POST_WORKOUT.
            lastEnd != null && nowEpochSec - lastEnd <= 3 * 3600L -> Moment.POST_WORKOUT
            now.hour < 11 && plan.coaching.phase == AdvancedCoach.Phase.PLAN -> Moment.MORNING
            now.hour >= 18 -> Moment.EVENING
            else -> Moment.WARMUP
        }

        /**
         * NEXT_MORNING is never chosen as current above; it appears only as the successor of
         * EVENING.
         */
        val next = when (current) {
            Moment.MORNING -> Moment.WARMUP
            Moment.WARMUP -> Moment.ACTIVE
            Moment.ACTIVE -> Moment.POST_WORKOUT
            Moment.POST_WORKOUT -> Moment.EVENING
            Moment.EVENING -> Moment.NEXT_MORNING
            Moment.NEXT_MORNING -> Moment.MORNING
        }

        return State(
            current = current,
            next = next,
            nextAction = when (next) {
                Moment.MORNING -> "Set one new plan after the full morning model settles."
                Moment.WARMUP -> "Use the first 10 minutes to confirm effort, symptoms and heart-rate response."
                Moment.ACTIVE -> "Follow the target and stop conditions; do not chase a score."
                Moment.POST_WORKOUT -> "Record RPE, muscular fatigue, session quality and pain."
                Moment.EVENING -> "Close the day with food, hydration and the planned sleep window."
                Moment.NEXT_MORNING -> "Compare the completed dose with sleep and the next same-source morning response."
            },
        )
    }
}
