/*
 * Turns one optional goal with an event date, today's daily plan and recent workouts into a
 * GoalTrainingPlanState for today. build first works out the phase from the days left, the
 * timeline status and the weekly minutes. It then lays the goal's weekdays out into session
 * purposes with purposeFor and counts missed sessions from Monday up to yesterday. The progression
 * status comes from the personal dose-response profile, and the result is assembled with headline,
 * action and evidence text. Workout dates use the system default time zone, so the missed count
 * and the observed volume depend on the device's zone.
 */
package app.alvovel.analytics

import app.alvovel.data.WorkoutRow
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Deterministic long-horizon planning for one optional goal/event. Work sessions
 * and goal-date lifecycle are derived from the goal's event date.
 */
object GoalTrainingPlanEngine {
    fun build(
        config: AthleteGoalConfig?,
        dailyPlan: AlvovelPlan,
        recentWorkouts: List<WorkoutRow>,
        today: LocalDate = LocalDate.parse(dailyPlan.day),
        doseResponse: PersonalDoseResponse.State = PersonalDoseResponse.State.EMPTY
    ): GoalTrainingPlanState {
        // No config, or a config without a date, gives the shared EMPTY state rather than a
        // partial plan.
        config ?: return GoalTrainingPlanState.EMPTY
        val event = config.date ?: return GoalTrainingPlanState.EMPTY
        // The count is negative once the event has passed, which phase maps to COMPLETE.
        val days = ChronoUnit.DAYS.between(today, event).toInt()
        val phase = phase(days)
        // The value is a day count, for example 42 for FIVE_K; the evidence line later divides it
        // by 7 with integer division to show whole weeks.
        val minimumWeeks = minimumPreparationDays(config.eventType)
        val timeline = when {
            phase == GoalPlanPhase.COMPLETE -> GoalTimelineStatus.COMPLETE
            phase == GoalPlanPhase.EVENT_WEEK -> GoalTimelineStatus.EVENT_WEEK
            // For example, a marathon 100 days out has 100 < 112, so it is COMPRESSED while its
            // phase is BUILD.
            days < minimumWeeks -> GoalTimelineStatus.COMPRESSED
            else -> GoalTimelineStatus.ON_TRACK
        }
        val observed = observedWeeklyMinutes(recentWorkouts, today)
        val activeWeekly = when {
            observed == null -> config.currentWeeklyMinutes
            // Observed volume only replaces the declared volume when it is under 70% of it, with a
            // floor of 30; a higher observed volume is ignored. With 200 declared, 120 observed
            // gives 120, 20 observed gives 30, and 180 observed keeps 200.
            observed < config.currentWeeklyMinutes * 0.7 ->
                observed.coerceAtLeast(30)
            else -> config.currentWeeklyMinutes
        }
        val weekly = when (phase) {
            // With 120 active minutes, a taper week gives 72 and event week gives 54.
            GoalPlanPhase.TAPER -> (activeWeekly * 0.60).roundToInt()
            GoalPlanPhase.EVENT_WEEK -> (activeWeekly * 0.45).roundToInt()
            GoalPlanPhase.COMPLETE -> 0
            else -> activeWeekly
        }
        val purpose = purposeFor(config, today, phase)
        val purposeLabel = purposeTitle(purpose, phase)
        // Sessions started before 4 a.m. count toward the previous day.
        val completed = recentWorkouts.mapNotNull { workout ->
            try {
                Instant.ofEpochSecond(workout.startTs)
                    .atZone(ZoneId.systemDefault())
                    .minusHours(4)
                    .toLocalDate()
            } catch (_: Throwable) {
                // A workout whose timestamp can't be converted is left out of the completed set
                // instead of failing the whole build.
                null
            }
        }.toSet()
        // This is the Monday of the current ISO week; on a Thursday (value 4) it goes back 3 days,
        // and on a Monday the missed count below is zero.
        val weekStart = today.minusDays((today.dayOfWeek.value - 1).toLong())
        val missed = generateSequence(weekStart) { it.plusDays(1) }
            .takeWhile { it.isBefore(today) }
            .count { day ->
                val dayPhase = phase(ChronoUnit.DAYS.between(day, event).toInt())
                // Each past day is judged with its own phase, so a day that is REST in the weekday
                // layout is never counted as missed.
                purposeFor(config, day, dayPhase) != GoalSessionPurpose.REST &&
                    day !in completed
            }
        val family = PersonalDoseResponse.familyForGoal(config.eventType.broadGoal)
        val profile = doseResponse.profile(family)
        // The branches are tried in order, so taper and event week always win, then a compressed
        // runway or any miss holds progression before the profile is looked at.
        val progression = when {
            phase in setOf(GoalPlanPhase.TAPER, GoalPlanPhase.EVENT_WEEK) ->
                GoalProgressionStatus.TAPERING
            timeline == GoalTimelineStatus.COMPRESSED || missed > 0 ->
                GoalProgressionStatus.HOLD
            // An absent lower bound of the absorbed-rate interval counts as 0, so an ESTABLISHED
            // profile without that bound falls through to HOLD.
            profile?.confidence == PersonalDoseResponse.Confidence.ESTABLISHED &&
                (profile.absorbedRateIntervalPct?.first ?: 0) >= 50 ->
                GoalProgressionStatus.REVIEW_READY
            profile == null ||
                profile.confidence == PersonalDoseResponse.Confidence.FORMING ->
                GoalProgressionStatus.FORMING
            else -> GoalProgressionStatus.HOLD
        }
        val progressionNote = when (progression) {
            GoalProgressionStatus.FORMING ->
                "Hold declared weekly volume while Alvovel collects at least six " +
                    "comparable rated sessions with complete next mornings."
            GoalProgressionStatus.REVIEW_READY ->
                "Repeated same-source responses support reviewing a small " +
                    "progression. Alvovel will not raise volume until the athlete accepts the change."
            // A compressed runway takes priority over missed sessions when choosing the hold
            // wording.
            GoalProgressionStatus.HOLD ->
                if (timeline == GoalTimelineStatus.COMPRESSED) {
                    "The preparation runway is shorter than Alvovel's planning minimum. " +
                        "Preserve consistency; do not compress missed volume or force automatic progression."
                } else if (missed > 0) {
                    "Resume from the current week. Missed sessions are not stacked " +
                        "and volume is not raised automatically."
                } else {
                    "Keep the current weekly dose while personal response evidence " +
                        "remains descriptive."
                }
            GoalProgressionStatus.TAPERING ->
                "Volume is reduced for the event runway; today's body gate still " +
                    "controls intensity."
        }
        // Scans the next seven days for the first one that is not REST; after the event every day
        // is REST, so the result is null.
        val nextDate = (1..7).asSequence()
            .map { today.plusDays(it.toLong()) }
            .firstOrNull { day ->
                val dayPhase = phase(ChronoUnit.DAYS.between(day, event).toInt())
                purposeFor(config, day, dayPhase) != GoalSessionPurpose.REST
            }
        val nextPurpose = nextDate?.let {
            val dayPhase = phase(ChronoUnit.DAYS.between(it, event).toInt())
            purposeFor(config, it, dayPhase) to dayPhase
        }
        // Either a restrictive directive or intensityAllowed being false is enough to move a key
        // session in the headline below.
        val intensityBlocked =
            dailyPlan.directive in setOf(
                AlvovelPlan.Directive.REST_DAY,
                AlvovelPlan.Directive.EASY_DAY,
                AlvovelPlan.Directive.LEARNING
            )
        val keyPurpose = purpose in setOf(
            GoalSessionPurpose.QUALITY,
            GoalSessionPurpose.LONG,
            GoalSessionPurpose.EVENT
        )
        // The order matters: the finished event and rest days are handled before the checks that
        // move key or strength work.
        val headline = when {
            phase == GoalPlanPhase.COMPLETE ->
                "The event date has passed. Record the result and choose the next goal before Alvovel builds another block."
            purpose == GoalSessionPurpose.REST ->
                "No planned training dose today. Normal movement still counts, but there is nothing to make up.${missedSuffix(missed)}"
            keyPurpose && (intensityBlocked || !dailyPlan.intensityAllowed) ->
                "Move the planned ${purposeLabel.lowercase(Locale.US)}. Follow today's ${dailyPlan.directive.name.lowercase(Locale.US).replace('_', ' ')} " +
                    "limits instead; one reduced day does not erase the goal.${missedSuffix(missed)}"
            // Strength is not a key purpose, so it is only moved here, on a REST_DAY directive.
            purpose == GoalSessionPurpose.STRENGTH &&
                dailyPlan.directive == AlvovelPlan.Directive.REST_DAY ->
                "Move strength work. Pain, symptoms and today's body gate take priority over the calendar.${missedSuffix(missed)}"
            missed > 0 -> "Resume the plan from today.${missedSuffix(missed)}"
            else -> "The planned purpose fits today's gate. Execute it only inside Alvovel's current duration, intensity and stop conditions."
        }
        val action = when {
            purpose == GoalSessionPurpose.REST ->
                "Keep the day open or use gentle mobility."
            keyPurpose && (intensityBlocked || !dailyPlan.intensityAllowed) -> dailyPlan.action
            purpose == GoalSessionPurpose.STRENGTH ->
                "Use today's RPE and reps-in-reserve limits; heart rate describes cardiovascular cost, not muscular dose."
            else -> dailyPlan.action
        }
        val phaseStatement = when (phase) {
            GoalPlanPhase.BASE -> "Build repeatable aerobic and strength foundations"
            GoalPlanPhase.BUILD -> "Increase event-relevant work without sudden load jumps"
            GoalPlanPhase.SPECIFIC -> "Practice the demands of ${config.eventType.label}"
            GoalPlanPhase.TAPER -> "Reduce volume while preserving familiarity with intensity"
            GoalPlanPhase.EVENT_WEEK -> "Arrive rested, practiced and symptom-free"
            GoalPlanPhase.COMPLETE -> "Record the result and close the training block"
        }
        // evidence drops its null lines, so the observed median, the profile line and the taper
        // line appear only when they apply.
        return GoalTrainingPlanState(
            configured = true,
            eventLabel = config.eventType.label,
            eventDate = config.eventDate,
            daysToEvent = days,
            phase = phase,
            timelineStatus = timeline,
            minimumPreparationDays = minimumWeeks,
            weeklyMinutes = weekly,
            observedWeeklyMinutes = observed,
            todayPurpose = purpose,
            todayTitle = purposeLabel,
            todayAction = action,
            adaptation = headline,
            weekPurpose = phaseStatement,
            missedSessionsThisWeek = missed,
            nextSessionDate = nextDate?.toString(),
            nextSessionTitle = nextPurpose?.let { purposeTitle(it.first, it.second) },
            progressionStatus = progression,
            progression = progressionNote,
            evidence = listOf(
                "${config.availableDaysPerWeek} available training days",
                "Declared current volume ${config.currentWeeklyMinutes} min/week",
                observed?.let { "Observed recent median $it min/week" },
                "Longest recent session ${config.longestRecentSessionMinutes} min",
                "Planning runway ${minimumWeeks / 7} weeks · ${timeline.name.lowercase(Locale.US).replace('_', ' ')}",
                profile?.let {
                    "${it.completeSessions} complete ${it.family.name.lowercase(Locale.US)} responses · " +
                        it.confidence.name.lowercase(Locale.US)
                },
                if (missed > 0) "$missed missed this week; no catch-up stacking" else "No missed planned sessions this week",
                if (phase in setOf(GoalPlanPhase.TAPER, GoalPlanPhase.EVENT_WEEK))
                    "Taper lowers volume while today's gate still controls intensity"
                else null
            ).filterNotNull()
        )
    }

    /**
     * Boundaries are inclusive: 0 to 3 days is EVENT_WEEK, 4 to 17 TAPER, 18 to 56 SPECIFIC, 57 to
     * 112 BUILD and anything over 112 BASE.
     */
    private fun phase(days: Int): GoalPlanPhase = when {
        days < 0 -> GoalPlanPhase.COMPLETE
        days <= 3 -> GoalPlanPhase.EVENT_WEEK
        days <= 17 -> GoalPlanPhase.TAPER
        days <= 56 -> GoalPlanPhase.SPECIFIC
        days <= 112 -> GoalPlanPhase.BUILD
        else -> GoalPlanPhase.BASE
    }

    /**
     * The values are days, each a whole number of weeks; the when has no else, so any new event
     * type must be given a value here.
     */
    private fun minimumPreparationDays(type: GoalEventType): Int = when (type) {
        GoalEventType.FIVE_K -> 42
        GoalEventType.TEN_K -> 56
        GoalEventType.HALF_MARATHON -> 84
        GoalEventType.MARATHON -> 112
        GoalEventType.HYBRID -> 70
        GoalEventType.CYCLING_EVENT -> 56
        GoalEventType.STRENGTH -> 56
    }

    /**
     * Checks run in order: finished event, the event date itself, non-training weekdays, the
     * long-session day, then the quality and strength slots, else EASY.
     */
    private fun purposeFor(
        goal: AthleteGoalConfig,
        date: LocalDate,
        phase: GoalPlanPhase
    ): GoalSessionPurpose {
        if (phase == GoalPlanPhase.COMPLETE) return GoalSessionPurpose.REST
        // The event date is matched as text against LocalDate's ISO form, so it only matches when
        // eventDate is stored the same way.
        if (date.toString() == goal.eventDate) return GoalSessionPurpose.EVENT
        val training = trainingDays(goal.longSessionDay, goal.availableDaysPerWeek)
        if (date.dayOfWeek !in training) return GoalSessionPurpose.REST
        if (date.dayOfWeek == goal.longSessionDay) {
            return if (goal.eventType == GoalEventType.STRENGTH) {
                GoalSessionPurpose.STRENGTH
            } else {
                GoalSessionPurpose.LONG
            }
        }
        // The quality slot is three weekdays before the long day, for example Thursday for a
        // Sunday long day, and is skipped in BASE and event week.
        val qualityDay = minusDays(goal.longSessionDay, 3)
        if (date.dayOfWeek == qualityDay && phase != GoalPlanPhase.BASE &&
            phase != GoalPlanPhase.EVENT_WEEK
        ) {
            return GoalSessionPurpose.QUALITY
        }
        // For strength and hybrid goals, two weekdays after the long day is strength work, for
        // example Tuesday after a Sunday long day; that weekday is only a training day when at
        // least three days are available.
        if (goal.eventType.broadGoal in setOf(
                AdvancedCoach.Goal.STRENGTH,
                AdvancedCoach.Goal.HYBRID
            ) && date.dayOfWeek == plusDays(goal.longSessionDay, 2)
        ) {
            return GoalSessionPurpose.STRENGTH
        }
        return GoalSessionPurpose.EASY
    }

    private fun trainingDays(longDay: DayOfWeek, count: Int): Set<DayOfWeek> {
        // Offsets are taken in this fixed order and the count is clamped to 2..7. With four days
        // and a Saturday long day this gives Saturday, Wednesday, Monday and Friday.
        val relative = listOf(0, -3, 2, -1, 3, -2, 1).take(count.coerceIn(2, 7))
        return buildSet {
            relative.forEach { add(plusDays(longDay, it.toLong())) }
        }
    }

    private fun purposeTitle(
        purpose: GoalSessionPurpose,
        phase: GoalPlanPhase
    ): String = when (purpose) {
        GoalSessionPurpose.EASY -> "Easy aerobic support"
        GoalSessionPurpose.QUALITY ->
            if (phase == GoalPlanPhase.SPECIFIC) "Event-specific quality" else "Controlled quality"
        GoalSessionPurpose.LONG -> "Long aerobic session"
        GoalSessionPurpose.STRENGTH -> "Strength support"
        GoalSessionPurpose.EVENT -> "Event day"
        GoalSessionPurpose.REST -> "Open day"
    }

    private fun observedWeeklyMinutes(
        workouts: List<WorkoutRow>,
        now: LocalDate
    ): Int? {
        val zone = ZoneId.systemDefault()
        // Only workouts with a positive endTs count, and only those that started 7 to 34 days ago;
        // the latest seven days are left out. Bucketing by ago / 7 gives weeks 1 to 4.
        val weekly = workouts.asSequence()
            .filter { it.endTs > 0L }
            .mapNotNull { workout ->
                val day = Instant.ofEpochSecond(workout.startTs)
                    .atZone(zone)
                    .toLocalDate()
                val ago = ChronoUnit.DAYS.between(day, now).toInt()
                if (ago !in 7..34) return@mapNotNull null
                // Duration in minutes prefers durationS over end minus start, and each workout is
                // clamped to 0..600 minutes.
                val duration = (workout.durationS ?: (workout.endTs - workout.startTs).toDouble())
                    .div(60.0)
                    .coerceIn(0.0, 600.0)
                (ago / 7) to duration
            }
            .groupBy({ it.first }, { it.second })
            .values.map { it.sum() }
            .sorted()
        // Weeks with no workouts produce no bucket, so they don't pull the median down, but fewer
        // than two filled weeks give null.
        if (weekly.size < 2) return null
        // For example, weekly sums 90, 120 and 150 give 120, and 90 and 150 give their mean, 120.
        val median = if (weekly.size % 2 == 0) {
            val middle = weekly.size / 2
            (weekly[middle - 1] + weekly[middle]) / 2.0
        } else {
            weekly[weekly.size / 2]
        }
        return median.roundToInt()
    }

    private fun plusDays(day: DayOfWeek, days: Long): DayOfWeek {
        // Adding 7 before the second modulo keeps negative offsets in range; Monday with -3 gives
        // (0 - 3) % 7 = -3, then 4, which is Friday.
        val adjusted = ((day.value - 1 + days) % 7 + 7) % 7
        return DayOfWeek.of((adjusted + 1).toInt())
    }

    private fun minusDays(day: DayOfWeek, days: Long): DayOfWeek = plusDays(day, -days)

    /**
     * The leading space lets the suffix be appended straight after a sentence, and zero misses add
     * nothing.
     */
    private fun missedSuffix(missed: Int): String =
        if (missed > 0) " Do not stack $missed missed ${if (missed == 1) "session" else "sessions"} onto the next days." else ""
}
