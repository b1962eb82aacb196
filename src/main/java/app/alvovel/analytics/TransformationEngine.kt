/*
 * Turns a user's profile, program start date and count of measured days into a program state
 * (week, phase, progress, nutrition ranges, confidence and guidance text), then derives a weekly
 * plan and a weekly review from it. evaluate computes the calendar week, maps it to a phase
 * through phaseFor and holds that phase back while measured days are few. It builds energy and
 * protein ranges only for eligible adults. The filtering functions reduce raw workout and
 * daily-metric rows to the session, day and measured-day counts that callers feed back in. The
 * object keeps no mutable state of its own.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import app.alvovel.data.WorkoutRow
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Deterministic transformation program engine.
 * All recommendations are held to modest, auditable ranges and confidence scales
 * with the number of measured days available.
 */
object TransformationEngine {
    /**
     * Selects the energy modifier, the protein grams per kilogram and the BUILD-phase objective
     * text.
     */
    enum class Goal {
        GENERAL_FITNESS,
        FAT_LOSS,
        MUSCLE_GAIN,
        RECOMPOSITION,
        STRENGTH,
        ENDURANCE
    }

    enum class Phase { BASELINE, FOUNDATION, BUILD, REFINE, MAINTAIN }

    /**
     * Rises from ESTIMATED to BUILDING at 7 measured days, and to PERSONALIZED once a finite
     * calibrated maintenance value exists alongside at least 21 measured days.
     */
    enum class Confidence { ESTIMATED, BUILDING, PERSONALIZED }

    /**
     * energyRange uses calibratedMaintenanceKcal whenever it lies in 1000..7000, whatever
     * measuredDays is, while evaluate's confidence also needs 21 measured days.
     */
    data class Input(
        val ageYears: Int,
        val sex: String,
        val weightKg: Double,
        val heightCm: Double,
        val goal: Goal,
        val startDate: LocalDate,
        val programWeeks: Int = 12,
        val trainingDaysPerWeek: Int = 3,
        val measuredDays: Int = 0,
        val calibratedMaintenanceKcal: Double? = null
    )

    data class Range(
        val low: Int,
        val high: Int,
        val unit: String,
        val basis: String
    ) {
        /**
         * Construction throws IllegalArgumentException when low exceeds high, so every builder in
         * this object must keep high at or above low.
         */
        init { require(low <= high) }
        /**
         * Integer division truncates, so 2150..2600 gives 2375 and 2150..2625 gives 2387.
         */
        val midpoint: Int get() = (low + high) / 2
    }

    data class State(
        val goal: Goal,
        val phase: Phase,
        val week: Int,
        val totalWeeks: Int,
        val phaseProgress: Double,
        val energy: Range?,
        val protein: Range?,
        val confidence: Confidence,
        val confidenceLabel: String,
        val measuredDays: Int,
        val objective: String,
        val safetyNote: String?
    )

    fun evaluate(input: Input, today: LocalDate = LocalDate.now()): State {
        val totalWeeks = input.programWeeks.coerceIn(8, 52)
        /**
         * A start date in the future counts as zero elapsed days, not a negative week.
         */
        val elapsedDays = ChronoUnit.DAYS.between(input.startDate, today).coerceAtLeast(0)
        /**
         * Twenty elapsed days give 20 / 7 = 2, so week 3. Once the program has ended, the cap at
         * totalWeeks + 1 holds the week there, and phaseFor maps that week to MAINTAIN.
         */
        val week = ((elapsedDays / 7).toInt() + 1).coerceIn(1, totalWeeks + 1)
        val initialPhase = phaseFor(week, totalWeeks)
        val measuredDays = input.measuredDays.coerceAtLeast(0)
        /**
         * Measured data can only hold the calendar phase back, never move it forward. Fewer than 7
         * measured days keeps BASELINE, and fewer than 14 caps the phase at FOUNDATION. For
         * example, week 6 with 10 measured days yields FOUNDATION instead of BUILD.
         */
        val phase = when {
            initialPhase == Phase.BASELINE -> Phase.BASELINE
            measuredDays < 7 -> Phase.BASELINE
            initialPhase == Phase.FOUNDATION -> Phase.FOUNDATION
            measuredDays < 14 -> Phase.FOUNDATION
            else -> initialPhase
        }
        /**
         * Measured against the whole program, not the current phase: 42 elapsed days in a 12-week
         * program give 0.5.
         */
        val phaseProgress = (elapsedDays.toDouble() / (totalWeeks * 7.0)).coerceIn(0.0, 1.0)
        /**
         * isFinite rejects NaN and infinities before the range checks. An ineligible input leaves
         * both nutrition ranges null.
         */
        val eligible = input.ageYears >= 18 &&
            input.weightKg.isFinite() && input.heightCm.isFinite() &&
            input.weightKg in 30.0..300.0 && input.heightCm in 120.0..230.0
        val energy = if (eligible) energyRange(input) else null
        val protein = if (eligible) proteinRange(input) else null
        val calibrated = input.calibratedMaintenanceKcal
            ?.takeIf { it.isFinite() && measuredDays >= 21 }
        val confidence = when {
            calibrated != null -> Confidence.PERSONALIZED
            measuredDays >= 7 -> Confidence.BUILDING
            else -> Confidence.ESTIMATED
        }
        return State(
            goal = input.goal,
            phase = phase,
            week = week,
            totalWeeks = totalWeeks,
            phaseProgress = phaseProgress,
            energy = energy,
            protein = protein,
            confidence = confidence,
            confidenceLabel = when (confidence) {
                Confidence.ESTIMATED -> "Estimated starting range"
                Confidence.BUILDING -> "Building from your measured days"
                Confidence.PERSONALIZED -> "Calibrated from your trend"
            },
            measuredDays = measuredDays,
            objective = phaseObjective(phase, input.goal),
            safetyNote = when {
                input.ageYears < 18 -> "Energy and protein prescriptions are withheld for users under 18."
                !eligible -> "Complete age, height and weight before Alvovel estimates nutrition ranges."
                else -> null
            }
        )
    }

    /**
     * With 12 weeks, weeks 1-2 are BASELINE, 3-4 FOUNDATION, 5-9 BUILD, 10-12 REFINE and 13
     * MAINTAIN. With the 8-week minimum, BUILD covers only week 5.
     */
    internal fun phaseFor(week: Int, totalWeeks: Int): Phase {
        val total = totalWeeks.coerceAtLeast(8)
        return when {
            week <= 2 -> Phase.BASELINE
            week <= 4 -> Phase.FOUNDATION
            week <= total - 3 -> Phase.BUILD
            week <= total -> Phase.REFINE
            else -> Phase.MAINTAIN
        }
    }

    /**
     * The day target comes from the caller, not from State, and is clamped to 1..7 before it
     * appears in the text.
     */
    fun weeklyPlan(state: State, trainingDaysPerWeek: Int): WeeklyPlan {
        val days = trainingDaysPerWeek.coerceIn(1, 7)
        val focus = when (state.phase) {
            Phase.BASELINE -> "Establish repeatable training and recovery evidence."
            Phase.FOUNDATION -> "Build a schedule you can repeat without stacking missed work."
            Phase.BUILD -> "Progress only the sessions that today's Alvovel Coach clears."
            Phase.REFINE -> "Use measured response to refine volume, exercise choice and timing."
            Phase.MAINTAIN -> "Keep the result with the smallest repeatable structure."
        }
        return WeeklyPlan(
            title = "Week ${state.week} direction",
            focus = focus,
            trainingDayTarget = days,
            actions = listOf(
                "Use the daily Coach plan for each session's dose.",
                "Aim for $days completed sessions without making up missed work.",
                "Keep the sleep opportunity repeatable enough to compare your response."
            )
        )
    }

    data class WeeklyPlan(
        val title: String,
        val focus: String,
        val trainingDayTarget: Int,
        val actions: List<String>
    )

    enum class WeeklyStatus { FORMING, IN_PROGRESS, ON_TRACK, ADAPT_NEXT_WEEK }

    data class WeeklyReview(
        val status: WeeklyStatus,
        val headline: String,
        val detail: String,
        val nextAdjustment: String
    )

    /**
     * The checks run in order. Too few body-model days, then an end-of-week shortfall explained
     * only by unknown days, then an end-of-week shortfall with skip or partial evidence (or with
     * unknown days not reported at all), and finally a pro-rata comparison.
     */
    fun weeklyReview(
        plan: WeeklyPlan,
        completedTrainingDays: Int,
        completeBodyDays: Int,
        dayOfWeek: Int,
        unknownTrainingDays: Int? = null,
        explicitlySkippedDays: Int? = null,
        partialTrainingDays: Int? = null
    ): WeeklyReview {
        val day = dayOfWeek.coerceIn(1, 7)
        val completed = completedTrainingDays.coerceAtLeast(0)
        /**
         * Scoring is withheld entirely until at least two complete body-model days exist, whatever
         * the training count.
         */
        if (completeBodyDays < 2) {
            return WeeklyReview(
                WeeklyStatus.FORMING,
                "This week's response is still forming",
                "$completeBodyDays complete body-model days are available. Optional logs are not counted as missing performance.",
                "Keep the normal schedule; Alvovel will review only measured response."
            )
        }
        /**
         * Pro-rata expectation rounded down: a target of 3 on day 4 gives floor(12 / 7) = 1, and
         * on day 7 gives the full 3.
         */
        val expectedByNow = floor(plan.trainingDayTarget * day / 7.0).toInt()
            .coerceAtMost(plan.trainingDayTarget)
        /**
         * At week's end, a shortfall made up only of days with no receipt stays FORMING instead of
         * counting as a miss.
         */
        if (day == 7 && completed < plan.trainingDayTarget &&
            (unknownTrainingDays ?: 0) > 0 &&
            (explicitlySkippedDays ?: 0) == 0 &&
            (partialTrainingDays ?: 0) == 0
        ) {
            return WeeklyReview(
                WeeklyStatus.FORMING,
                "This week's execution evidence is incomplete",
                "${unknownTrainingDays} planned day${if (unknownTrainingDays == 1) " has" else "s have"} no completion or explicit skip receipt. Alvovel will not score silence as failure.",
                "Keep the current plan until measured or explicitly reported execution is available."
            )
        }
        /**
         * If unknownTrainingDays is 0 with no skips or partials, neither end-of-week branch
         * matches. A short week then falls through to the final when and, because expectedByNow
         * equals the target on day 7, reports IN_PROGRESS.
         */
        if (day == 7 && completed < plan.trainingDayTarget &&
            (unknownTrainingDays == null || (explicitlySkippedDays ?: 0) > 0 || (partialTrainingDays ?: 0) > 0)
        ) {
            return WeeklyReview(
                WeeklyStatus.ADAPT_NEXT_WEEK,
                "$completed of ${plan.trainingDayTarget} planned training days completed",
                "The week has explicit partial or skipped execution evidence. Alvovel does not treat optional food, journal or photo entries as failure.",
                "Do not stack missed sessions. Start next week from your measured response and available schedule."
            )
        }
        /**
         * Completing at least the pro-rata count is enough for ON_TRACK. Surplus sessions do not
         * change the status.
         */
        return when {
            completed >= expectedByNow -> WeeklyReview(
                WeeklyStatus.ON_TRACK,
                "The week is on track",
                "$completed of ${plan.trainingDayTarget} training days are complete with $completeBodyDays measured body-model days.",
                "Keep the current rhythm; extra work is not required to stay on plan."
            )
            else -> WeeklyReview(
                WeeklyStatus.IN_PROGRESS,
                "The week is still open",
                "$completed of ${plan.trainingDayTarget} training days are complete. The plan has time remaining.",
                "Use the next Coach-cleared opportunity; do not compress sessions together."
            )
        }
    }

    /** A session may qualify for program progress only if it is discrete evidence rather than daily activity movement. */
    fun qualifyingProgramSessions(
        workouts: List<WorkoutRow>,
        startEpochSec: Long,
        endEpochSec: Long = Long.MAX_VALUE
    ): List<WorkoutRow> {
        // The window is inclusive at both ends, and rows whose end is not after their start are
        // dropped before deduplication.
        val bounded = workouts.filter {
            it.startTs in startEpochSec..endEpochSec && it.endTs > it.startTs
        }
        // The reported durationS is preferred over the timestamp difference. A non-finite duration
        // excludes the session.
        return EffortV2.dedupe(bounded).filter { workout ->
            val durationSeconds = (workout.durationS ?: (workout.endTs - workout.startTs).toDouble())
                .takeIf { it.isFinite() } ?: return@filter false
            // Sessions shorter than ten minutes never qualify.
            if (durationSeconds < 600.0) return@filter false
            val source = workout.source.lowercase()
            // Manual and in-app live sessions qualify on duration alone, bypassing the sport-name
            // exclusion below.
            if (source in setOf("manual", "alvovel-live") || workout.deviceId == "alvovel-live-workouts") {
                return@filter true
            }
            // Matching is by lowercase substring, so any sport name containing "walk", such as
            // "Power Walk", is excluded.
            val sport = workout.sport.lowercase()
            listOf("walk", "active minute", "daily activity", "movement", "steps")
                .none { sport.contains(it) }
        }
    }

    /** Distinct local start dates of the qualifying sessions. */
    fun qualifyingProgramDays(
        workouts: List<WorkoutRow>,
        startEpochSec: Long,
        endEpochSec: Long = Long.MAX_VALUE,
        zone: ZoneId = ZoneId.systemDefault()
    ): Set<LocalDate> = qualifyingProgramSessions(workouts, startEpochSec, endEpochSec)
        .map { Instant.ofEpochSecond(it.startTs).atZone(zone).toLocalDate() }
        .toSet()

    /** Counts distinct days in the program window whose record has sleep, resting HR, HRV, recovery and strain. */
    internal fun measuredProgramDays(
        days: List<DailyMetric>,
        startDate: LocalDate,
        today: LocalDate = LocalDate.now()
    ): Int = days.mapNotNull { metric ->
        runCatching { LocalDate.parse(metric.day) }.getOrNull()?.let { it to metric }
    }.filter { (date, _) -> !date.isBefore(startDate) && !date.isAfter(today) }
        .filter { (_, metric) ->
            metric.totalSleepMin.takeIf { it?.isFinite() == true && it > 0 } != null &&
                metric.restingHr.takeIf { it != null && it > 0 } != null &&
                metric.avgHrv.takeIf { it?.isFinite() == true && it > 0 } != null &&
                metric.recovery.takeIf { it?.isFinite() == true } != null &&
                metric.strain.takeIf { it?.isFinite() == true } != null
        }.map { it.first }
        .distinct()
        .count()

    private fun energyRange(input: Input): Range {
        // Mifflin-St Jeor base with weight, height and age clamped, so the formula never sees
        // out-of-range values. For 80 kg, 180 cm and 30 years, the base is 800 + 1125 - 150 =
        // 1775.
        val bmr = 10.0 * input.weightKg.coerceIn(30.0, 300.0) +
            6.25 * input.heightCm.coerceIn(120.0, 230.0) -
            5.0 * input.ageYears.coerceIn(18, 100)
        // An unrecognised sex value spans both constants, widening the range instead of choosing
        // one.
        val sex = when (input.sex.lowercase()) {
            "male" -> bmr + 5.0 to bmr + 5.0
            "female" -> bmr - 161.0 to bmr - 161.0
            else -> bmr - 161.0 to bmr + 5.0
        }
        // Seven days, and any count above that after clamping, gets 1.72.
        val multiplier = when (input.trainingDaysPerWeek.coerceIn(0, 7)) {
            0 -> 1.25
            in 1..2 -> 1.35
            in 3..4 -> 1.50
            in 5..6 -> 1.62
            else -> 1.72
        }
        val calibrated = input.calibratedMaintenanceKcal
            ?.takeIf { it.isFinite() && it in 1000.0..7000.0 }
        // A valid calibrated maintenance value replaces both ends, collapsing the sex and activity
        // spread.
        val maintenanceLow = calibrated ?: (sex.first * multiplier)
        val maintenanceHigh = calibrated ?: (sex.second * multiplier)
        val modifier = when (input.goal) {
            Goal.FAT_LOSS -> 0.85 to 0.93
            Goal.MUSCLE_GAIN -> 1.02 to 1.08
            Goal.RECOMPOSITION -> 0.93 to 1.02
            Goal.GENERAL_FITNESS, Goal.STRENGTH, Goal.ENDURANCE -> 0.95 to 1.05
        }
        // The estimate is widened on both sides by 4 points, or by 2 points when calibrated.
        // Continuing the 1775 example as male with 3 days gives 2670 maintenance. Fat loss then
        // yields 2670 × 0.81 → 2150 and 2670 × 0.97 → 2600.
        val uncertainty = if (calibrated == null) 0.04 else 0.02
        val low = roundEnergy(maintenanceLow * (modifier.first - uncertainty))
        val high = roundEnergy(maintenanceHigh * (modifier.second + uncertainty))
        // high is kept at or above the rounded low so the Range init check cannot fail.
        return Range(
            low = low.coerceIn(1000, 6500),
            high = high.coerceIn(1100, 7000).coerceAtLeast(low),
            unit = "kcal/day",
            basis = if (calibrated == null) {
                "Mifflin-St Jeor starting estimate with activity and goal uncertainty"
            } else {
                "Observed intake and body-weight trend"
            }
        )
    }

    /**
     * Weight is capped at 180 kg here, below the 300 kg eligibility limit. At 80 kg, fat loss
     * gives 128..160 g/day.
     */
    private fun proteinRange(input: Input): Range {
        val gramsPerKg = when (input.goal) {
            Goal.FAT_LOSS, Goal.MUSCLE_GAIN, Goal.RECOMPOSITION, Goal.STRENGTH -> 1.6 to 2.0
            Goal.ENDURANCE -> 1.4 to 1.8
            Goal.GENERAL_FITNESS -> 1.2 to 1.6
        }
        val weight = input.weightKg.coerceIn(30.0, 180.0)
        return Range(
            low = (weight * gramsPerKg.first).roundToInt().coerceIn(45, 260),
            high = (weight * gramsPerKg.second).roundToInt().coerceIn(55, 300),
            unit = "g/day",
            basis = "Body mass and training goal; healthy active-adult planning range"
        )
    }

    /**
     * Rounds to the nearest 50 kcal, with halves going up: 2175 becomes 43.5, then 44, then 2200.
     */
    private fun roundEnergy(value: Double): Int = ((value / 50.0).roundToInt() * 50).coerceAtLeast(0)

    /**
     * Only BUILD varies by goal. RECOMPOSITION and GENERAL_FITNESS share the generic BUILD text.
     */
    private fun phaseObjective(phase: Phase, goal: Goal): String = when (phase) {
        Phase.BASELINE -> "Measure normal training, nutrition and recovery before making large changes."
        Phase.FOUNDATION -> "Build repeatable training, protein, meal timing and sleep habits."
        Phase.BUILD -> when (goal) {
            Goal.FAT_LOSS -> "Keep a moderate energy gap while protecting performance and lean tissue."
            Goal.MUSCLE_GAIN, Goal.STRENGTH -> "Progress comparable lifts only when completed work and recovery support it."
            Goal.ENDURANCE -> "Progress durable aerobic work without stacking missed sessions."
            else -> "Progress the planned dose while preserving recovery and consistency."
        }
        Phase.REFINE -> "Use your measured response to refine dose, exercise selection and nutrition ranges."
        Phase.MAINTAIN -> "Hold the result with the smallest sustainable training and nutrition structure."
    }
}
