/*
 * Builds one day's snapshot of self-reported and logged context, then turns that snapshot into
 * text and structured forms for other callers. The sources are journal answers, a morning
 * check-in, nutrition metric values, mood, reaction and workout-response stores, and lifestyle
 * events. loadQuickDailyContext does every read, and wraps each one in runCatching so that a
 * failed read becomes null, an empty list or false rather than an exception. The extension
 * functions after it only read the finished QuickDailyContext and share the thresholds in
 * reportedStressLevel and quickMoodWord.
 */
package app.alvovel.ui

import app.alvovel.analytics.CoachContext
import app.alvovel.analytics.DailyTruth
import app.alvovel.data.CheckInStore
import app.alvovel.data.JournalEntry
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.MoodStore
import app.alvovel.data.PostWorkoutAssessment
import app.alvovel.data.ReactionRead
import app.alvovel.data.ReactionStore
import app.alvovel.data.SubjectiveLoadScorer
import app.alvovel.data.WhoopRepository
import app.alvovel.data.WorkoutResponseRead
import app.alvovel.data.WorkoutResponseScorer
import app.alvovel.data.WorkoutResponseStore
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Result of nutritionRiskFlags; its two flags become the hydrationRisk field and part of the
 * underFueled field of the day context.
 */
internal data class QuickNutritionRiskFlags(
    val underFueled: Boolean,
    val hydrationRisk: Boolean,
)

/**
 * Called once from loadQuickDailyContext, with the under_fueled metric as the explicit
 * under-fueling answer and the hydration reflection answer as the explicit hydration answer.
 */
internal fun nutritionRiskFlags(
    caloriesIn: Double?,
    waterMl: Double?,
    explicitUnderFueled: Boolean,
    explicitHydrationRisk: Boolean,
): QuickNutritionRiskFlags {
    // Risk comes only from explicit answers; the logged intake values are not used to infer it.
    return QuickNutritionRiskFlags(
        underFueled = explicitUnderFueled,
        hydrationRisk = explicitHydrationRisk,
    )
}

/**
 * Loads the manual/behavioral and nutrition context for a day. Empty or failed metric reads are treated as
 * absent rather than positive signals.
 */
suspend fun loadQuickDailyContext(repo: WhoopRepository, dayKey: String): QuickDailyContext {
    // Start and end are both dayKey, so only that day's entries are read; a failed read gives an
    // empty list, so every answered() check below returns false.
    val entries = runCatching { repo.journal("alvovel-journal", dayKey, dayKey) }.getOrDefault(emptyList())
    // A day key that LocalDate.parse rejects leaves previousDay null, so previousEntries is empty
    // and no last-night answers count.
    val previousDay = runCatching { LocalDate.parse(dayKey).minusDays(1).toString() }.getOrNull()
    val previousEntries =
        previousDay?.let { runCatching { repo.journal("alvovel-journal", it, it) }.getOrDefault(emptyList()) }.orEmpty()
    // A failed mood read yields null, so the mood fragment and the mood-based fatigue check are
    // simply skipped.
    val mood = runCatching { MoodStore(repo).mood(dayKey) }.getOrNull()
    // The note of the "Reflection" journal entry is surfaced as context.
    fun moodNote(): String? =
        entries.firstOrNull { it.question == "Reflection" }?.notes?.trim()?.takeIf { it.isNotBlank() }
    // Each call is a separate repository read of one key for this single day and takes only the
    // first point's value; an exception or a missing point gives null.
    suspend fun nutritionValue(key: String): Double? =
        runCatching { repo.metricSeries(NUTRITION_SOURCE, key, dayKey, dayKey).firstOrNull()?.value }.getOrNull()

    val waterMl = nutritionValue(WATER_KEY)
    val calories = nutritionValue(CALORIES_KEY)
    val proteinG = nutritionValue(PROTEIN_KEY)
    val carbsG = nutritionValue(CARBS_KEY)
    // The completeness flag is set only by a positive stored value; zero, a missing value or a
    // failed read all mean not complete.
    val logComplete = nutritionValue(LOG_COMPLETE_KEY).flagged()
    // A check-in with no percentage answered and neither pain nor sick flag is discarded as null,
    // so checkInCompleted later reads false for it.
    val morningCheckIn = runCatching { CheckInStore(repo).load(dayKey) }
        .getOrNull()?.takeIf { checkIn ->
            listOf(
                checkIn.energyPct,
                checkIn.stressPct,
                checkIn.sorenessPct,
                checkIn.sleepFeelPct,
                checkIn.drivePct,
            ).any { it != null } || checkIn.painOrInjury || checkIn.sickSigns
        }
    // The check-in load is scored only when a non-empty check-in survived the filter above.
    val subjectiveLoad = morningCheckIn?.let(SubjectiveLoadScorer::score)
    val reaction = runCatching { ReactionStore(repo).evaluate(dayKey) }.getOrNull()
    val recentWorkoutResponse = loadRecentWorkoutResponse(repo, dayKey)
    // The window runs from local midnight in the system zone to one second before the next local
    // midnight, so days of 23 or 25 hours are covered exactly; a parse failure yields no events.
    val lifestyleEvents = runCatching {
        val start = LocalDate.parse(dayKey)
            .atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        val end = LocalDate.parse(dayKey).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() - 1
        LifestyleEventStore(repo).events(start, end)
    }.getOrDefault(emptyList())
    val caffeineLateLogged = nutritionValue(CAFFEINE_LATE_KEY).flagged()
    val alcoholLogged = nutritionValue(ALCOHOL_KEY).flagged()
    val lateMealLogged = nutritionValue(LATE_MEAL_KEY).flagged()
    val heavyMealLogged = nutritionValue(HEAVY_MEAL_KEY).flagged()

    // Under-fueling comes from the nutrition metric and hydration risk comes from the Reflection
    // journal answer; calories and water are passed in but do not set either flag.
    val nutritionFlags = nutritionRiskFlags(
        caloriesIn = calories,
        waterMl = waterMl,
        explicitUnderFueled = nutritionValue(UNDER_FUELED_KEY).flagged(),
        explicitHydrationRisk = entries.answered("Reflection signal: Hydration risk"),
    )
    // Non-finite values are dropped and the rest are clamped to 0..100, for example 130 becomes
    // 100; the value is kept whatever its stress level.
    val highReportedStressPct = morningCheckIn?.stressPct?.takeIf { it.isFinite() }?.coerceIn(0.0, 100.0)
    // The legacy yes/no answer counts only when no structured percentage exists; see
    // resolveHighReportedStress.
    val legacyHighReportedStress = entries.answered("Felt stressed?")
    // Soreness counts from 50 and low drive at 40 or below; a missing drive defaults to 100 and a
    // missing soreness to 0, so neither can trip, and non-positive nutrition amounts become null.
    return QuickDailyContext(
        mood = mood?.toDouble(),
        sore = entries.answered("Felt sore?") || (morningCheckIn?.sorenessPct ?: 0.0) >= 50.0,
        stressed = resolveHighReportedStress(highReportedStressPct, legacyHighReportedStress),
        reportedStressPct = highReportedStressPct,
        sickSigns = entries.answered("Felt sick?") || morningCheckIn?.sickSigns == true,
        lowDrive = entries.answered("Low motivation?") || (morningCheckIn?.drivePct ?: 100.0) <= 40.0,
        waterMl = waterMl?.takeIf { it > 0.0 },
        caloriesIn = calories?.takeIf { it > 0.0 },
        proteinG = proteinG?.takeIf { it > 0.0 },
        carbsG = carbsG?.takeIf { it > 0.0 },
        nutritionLogComplete = logComplete,
        painOrInjury = entries.answered("Reflection signal: Pain or injury") ||
            morningCheckIn?.painOrInjury == true,
        sleepDisruption = entries.answered("Reflection signal: Sleep disruption"),
        lifeStress = entries.answered("Reflection signal: Life stress"),
        underFueled = entries.answered("Reflection signal: Under-fueled") || nutritionFlags.underFueled,
        hydrationRisk = nutritionFlags.hydrationRisk,
        lateCaffeine = caffeineLateLogged ||
            entries.answered("Late caffeine") ||
            previousEntries.answeredLastNight("Late caffeine") ||
            entries.answered("Reflection signal: Caffeine timing"),
        alcohol = alcoholLogged ||
            entries.answered("Alcohol") ||
            previousEntries.answeredLastNight("Alcohol") ||
            entries.answered("Reflection signal: Alcohol"),
        stimulantOrAlcohol = entries.answered("Reflection signal: Alcohol") ||
            entries.answered("Reflection signal: Caffeine timing") ||
            caffeineLateLogged ||
            alcoholLogged ||
            entries.answered("Late caffeine") ||
            previousEntries.answeredLastNight("Late caffeine") ||
            entries.answered("Alcohol") ||
            previousEntries.answeredLastNight("Alcohol"),
        mealTimingRisk = lateMealLogged ||
            heavyMealLogged ||
            entries.answered("Late meal") ||
            previousEntries.answeredLastNight("Late meal"),
        travelContext = entries.answered("Reflection signal: Travel"),
        hardWorkoutContext = entries.answered("Reflection signal: Hard session context"),
        morningCheckIn = morningCheckIn,
        subjectiveLoad = subjectiveLoad,
        reaction = reaction,
        recentWorkoutResponse = recentWorkoutResponse,
        reflection = moodNote(),
        lifestyleEvents = lifestyleEvents,
    )
}

/**
 * Only the first entry with the question counts, so later duplicates are ignored; a null
 * answeredYes reads as no.
 */
private fun List<JournalEntry>.answered(question: String): Boolean =
    firstOrNull { it.question == question }?.answeredYes == true

/**
 * Same first-match lookup; in loadQuickDailyContext it is applied to the previous day's entries so
 * last-night answers carry into this day.
 */
private fun List<JournalEntry>.answeredLastNight(question: String): Boolean =
    firstOrNull { it.question == question }?.answeredYes == true

/**
 * Null, zero, negative and NaN values are all false, because NaN > 0.0 is false.
 */
private fun Double?.flagged(): Boolean = this != null && this > 0.0

/**
 * Metric source and keys read by nutritionValue; every key is read as a single daily value for the
 * requested day.
 */
private const val NUTRITION_SOURCE = "nutrition-csv"
private const val WATER_KEY = "water_ml"
private const val CALORIES_KEY = "calories_in"
private const val PROTEIN_KEY = "protein_g"
private const val CARBS_KEY = "carbs_g"
private const val LOG_COMPLETE_KEY = "nutrition_log_complete"
private const val LATE_MEAL_KEY = "late_meal"
private const val HEAVY_MEAL_KEY = "heavy_meal"
private const val UNDER_FUELED_KEY = "under_fueled"
private const val CAFFEINE_LATE_KEY = "caffeine_late"
private const val ALCOHOL_KEY = "alcohol_units"

/** Short facts about the logged context, for the coach's memory. */
internal fun QuickDailyContext.coachMemoryDetails(): List<String> = buildList {
    // Facts are added in a fixed order, and each is skipped when its value is null.
    mood?.let { add("mood ${quickMoodWord(it)}") }
    reportedStressPct?.let {
        add("reported stress ${reportedStressLevel(it).label} (${it.roundToInt()}/100)")
    }
    // The median is included whatever the reaction status, unlike contextLine, which hides
    // FORMING.
    reaction?.todayMedianMs?.let { add("reaction median ${it.roundToInt()}") }
    recentWorkoutResponse?.let { add("recent workout response: ${it.title}; ${it.detail}") }
    // The reflection is cut to its first 280 characters so that one long note cannot dominate the
    // memory list.
    reflection?.let { add("reflection: ${it.take(280)}") }
    // Calories are not required here; the completeness flag alone is not enough without protein,
    // carbs and water all present.
    if (nutritionLogComplete && proteinG != null && carbsG != null && waterMl != null) {
        add("nutrition log explicitly marked complete")
    }
}

private suspend fun loadRecentWorkoutResponse(
    repo: WhoopRepository,
    dayKey: String,
): WorkoutResponseRead? {
    // An unparseable day key means no workout response at all.
    val date = runCatching { LocalDate.parse(dayKey) }.getOrNull() ?: return null
    val zone = ZoneId.systemDefault()
    // The end is the last second of the requested day; for today it is capped at the current
    // second, so the window never reaches future time.
    var end = date.plusDays(1).atStartOfDay(zone).toEpochSecond() - 1
    // For today the window ends now instead of at midnight.
    if (date == LocalDate.now(zone)) end = minOf(end, System.currentTimeMillis() / 1000)
    // The window spans 36 hours (129,600 s) back from the end; with an end at 23:59:59 it starts
    // at 11:59:59 the previous day, which is why two days of reports are loaded.
    val start = end - 36 * 3_600L
    val store = WorkoutResponseStore(repo)
    // Reports from the previous day come first, then this day's, and only those whose workout
    // started inside the window survive.
    val reports = runCatching {
        store.loadDay(date.minusDays(1).toString()) + store.loadDay(dayKey)
    }.getOrDefault(emptyList())
        .filter { it.workoutStartTs in start..end }
    if (reports.isEmpty()) return null
    // Workouts are fetched only when at least one report survived; a failed fetch leaves each
    // report with zero minutes.
    val workouts = runCatching { repo.bodyWorkouts(start, end) }.getOrDefault(emptyList())
    // A report is matched to the workout whose start is nearest, accepted only within 300 s; its
    // duration is durationS, otherwise end minus start, otherwise 0. A match with 2,700 s gives
    // 45.0 minutes.
    fun minutes(report: PostWorkoutAssessment): Double {
        val nearest = workouts.minByOrNull { abs(it.startTs - report.workoutStartTs) }
            ?.takeIf { abs(it.startTs - report.workoutStartTs) <= 300 }
        return (nearest?.durationS?.toDouble() ?: nearest?.let { (it.endTs - it.startTs).toDouble() } ?: 0.0) / 60.0
    }
    // The highest-ranked level wins; on a tie maxByOrNull keeps the first, so the previous day's
    // report beats an equal one from this day.
    return reports.map { WorkoutResponseScorer.evaluate(it, minutes(it)) }
        .maxByOrNull { responseLevelRank(it.level) }
}

/**
 * Ranks are used only to pick the most severe response, with CAUTION highest.
 */
private fun responseLevelRank(level: WorkoutResponseRead.Level): Int = when (level) {
    WorkoutResponseRead.Level.LIGHT -> 0
    WorkoutResponseRead.Level.EXPECTED -> 1
    WorkoutResponseRead.Level.LARGE -> 2
    WorkoutResponseRead.Level.CAUTION -> 3
}

/** One phrase per context flag, joined into a single sentence; null when nothing was logged. */
internal fun QuickDailyContext.contextLine(): String? {
    // Fragments appear in this fixed order in the sentence.
    val fragments = buildList {
        mood?.let { add("mood ${quickMoodWord(it)}") }
        if (sore) add("soreness")
        // A high stress result replaces the SOME check; stress known only from the legacy answer
        // can show as high but never as some.
        if (stressed) {
            add("high stress")
        } else if (reportedStressLevel(reportedStressPct) == ReportedStressLevel.SOME) {
            add("some stress")
        }
        if (sickSigns) add("sick signs")
        if (lowDrive) add("low drive")
        if (painOrInjury) add("pain/injury context")
        if (sleepDisruption) add("sleep disruption")
        if (lifeStress) add("life stress")
        if (underFueled) add("under-fueled")
        if (hydrationRisk) add("hydration risk")
        if (stimulantOrAlcohol) add("alcohol/caffeine context")
        if (mealTimingRisk) add("meal-timing context")
        if (travelContext) add("travel")
        if (hardWorkoutContext) add("hard-session context")
        subjectiveLoad?.let { add("check-in load ${it.score.roundToInt()}") }
        // Every status except FORMING is shown by its lowercased enum name.
        reaction?.takeUnless { it.status == ReactionRead.Status.FORMING }
            ?.let { add("reaction ${it.status.name.lowercase(Locale.US)}") }
        // A FORMING reaction is shown as baseline progress only once a median exists today, for
        // example three sessions gives "reaction baseline 3/5".
        if (reaction?.status == ReactionRead.Status.FORMING && reaction.todayMedianMs != null) {
            add("reaction baseline ${reaction.baselineSessions}/5")
        }
        recentWorkoutResponse?.let {
            add(
                when (it.level) {
                    WorkoutResponseRead.Level.LIGHT -> "light workout response"
                    WorkoutResponseRead.Level.EXPECTED -> "expected workout response"
                    WorkoutResponseRead.Level.LARGE -> "large workout response"
                    WorkoutResponseRead.Level.CAUTION -> "post-workout pain"
                },
            )
        }
    }
    // With, for example, soreness and travel logged, the result is "You logged soreness, travel."
    if (fragments.isEmpty()) return null
    return "You logged ${fragments.joinToString(", ")}."
}

internal fun QuickDailyContext.contextSentence(): String? =
    contextLine()?.trimEnd(*charArrayOf())

/** Names the most important logged nutrition or timing factor, or null when none was logged. */
internal fun QuickDailyContext.nutritionEvidenceLine(): String? = when {
    // The first true branch wins, so under-fueling outranks hydration, caffeine, alcohol and meal
    // timing, and the combined message needs both flags.
    underFueled && hydrationRisk -> "Under-fueling and hydration risk reported"
    underFueled -> "Under-fueling reported"
    hydrationRisk -> "Hydration risk reported"
    lateCaffeine -> "Caffeine near sleep reported"
    alcohol -> "Alcohol reported"
    mealTimingRisk -> "Late or heavy meal reported"
    else -> null
}

/** True when any logged stress, fueling, drive, mood, check-in load or reaction signal points to fatigue. */
internal fun QuickDailyContext.hasSubjectiveFatigue(): Boolean =
    stressed ||
        sleepDisruption ||
        underFueled ||
        hydrationRisk ||
        mealTimingRisk ||
        lowDrive ||
        mood?.let { it <= 2.5 } == true ||
        (
            subjectiveLoad?.takeIf { it.coveragePct >= 50 }?.score?.let { it >= 65.0 } == true ||
                reaction?.status in setOf(ReactionRead.Status.WATCH, ReactionRead.Status.SLOW)
            )

/**
 * Average of the check-in load (at least 50% coverage) and the reaction signal score, clamped to 0..100;
 * null when neither is available.
 */
internal fun QuickDailyContext.mentalFatigueSignal(): Double? =
    listOfNotNull(
        subjectiveLoad?.takeIf { it.coveragePct >= 50 }?.score,
        reaction?.signalScore,
    ).takeIf { it.isNotEmpty() }?.average()?.coerceIn(0.0, 100.0)

/**
 * A CAUTION workout response counts as pain even without a logged pain answer, and fatigue is
 * judged by hasSubjectiveFatigue.
 */
internal fun QuickDailyContext.toDailyTruthContext(): DailyTruth.AthleteContext =
    DailyTruth.AthleteContext(
        sickSigns = sickSigns,
        painOrInjury = painOrInjury || recentWorkoutResponse?.level == WorkoutResponseRead.Level.CAUTION,
        substantialFatigue = hasSubjectiveFatigue(),
    )

/** Semantic snapshot of the day's context for the coach. */
internal fun QuickDailyContext.toCoachContext(): CoachContext = CoachContext(
    signals = buildSet {
        // Set order follows these checks, and each signal is added at most once.
        if (sickSigns) add(CoachContext.Signal.SICK_SIGNS)
        // A CAUTION workout response raises the same pain signal as a logged pain answer.
        if (painOrInjury || recentWorkoutResponse?.level == WorkoutResponseRead.Level.CAUTION) {
            add(CoachContext.Signal.PAIN_OR_INJURY)
        }
        if (underFueled) add(CoachContext.Signal.UNDER_FUELED)
        if (hydrationRisk) add(CoachContext.Signal.HYDRATION_RISK)
        if (stressed) add(CoachContext.Signal.HIGH_STRESS)
        if (sore) add(CoachContext.Signal.HIGH_SORENESS)
        if (lowDrive) add(CoachContext.Signal.LOW_DRIVE)
        if (sleepDisruption) add(CoachContext.Signal.SLEEP_DISRUPTION)
        if (lateCaffeine) add(CoachContext.Signal.LATE_CAFFEINE)
        if (alcohol) add(CoachContext.Signal.ALCOHOL)
        if (mealTimingRisk) add(CoachContext.Signal.LATE_OR_HEAVY_MEAL)
        if (travelContext) add(CoachContext.Signal.TRAVEL)
        // A LARGE workout response counts as a hard session, like the logged hard-session answer.
        if (hardWorkoutContext || recentWorkoutResponse?.level == WorkoutResponseRead.Level.LARGE) {
            add(CoachContext.Signal.HARD_SESSION)
        }
    },
    subjectiveLoadPct = subjectiveLoad
        ?.takeIf { it.coveragePct >= 50 }
        ?.score,
    checkInCompleted = morningCheckIn != null,
    timestampedEvents = buildList {
        // Every lifestyle event type name must exist in CoachContext.EventKind, because valueOf
        // throws IllegalArgumentException on an unknown name.
        lifestyleEvents.mapTo(this) { event ->
            CoachContext.ContextEvent(
                id = event.id,
                kind = CoachContext.EventKind.valueOf(event.type.name),
                occurredAtEpochSec = event.occurredAtEpochSec,
                label = event.label,
                amount = event.amount,
                unit = event.unit,
                sourceId = "alvovel-lifestyle",
                attributes = event.attributes,
            )
        }
        // The id joins plan id, plan version and week start, so each version and week yields its
        // own event; the timestamp is local midnight of the week start.
        transformationExecution?.let { execution ->
            add(
                CoachContext.ContextEvent(
                    id = "transformation-week:${execution.planId}:${execution.planVersion}:${execution.weekStart}",
                    kind = CoachContext.EventKind.WORKOUT,
                    occurredAtEpochSec = execution.weekStart.atStartOfDay(ZoneId.systemDefault())
                        .toEpochSecond(),
                    label = "weekly transformation execution",
                    sourceId = "alvovel-derived",
                    attributes = buildMap {
                        put("planVersion", execution.planVersion.toString())
                        put("completedDays", execution.completedDays.toString())
                        put("partialDays", execution.partialDays.toString())
                        put("skippedDays", execution.skippedDays.toString())
                        put("unknownDays", execution.unknownDays.toString())
                        put("openDays", execution.openDays.toString())
                        // The percentage is written with one decimal in US format, so 83.333
                        // becomes "83.3"; it is left out when null.
                        execution.executionPct?.let {
                            put("executionPct", String.format(Locale.US, "%.1f", it))
                        }
                    },
                ),
            )
        }
    },
)

/** True when the day is past calibration but intensity is not allowed. */
internal fun DailyTruth.State.mustLeadContextualAdvice(): Boolean =
    call != DailyTruth.Call.CALIBRATING && !intensityAllowed

/** The single most important caution for the logged context, or null when there is none. */
internal fun QuickDailyContext.athleteGuardrail(): String? = when {
    // Checks run in priority order and only the first matching caution is returned, with sick
    // signs first and a CAUTION workout response before logged pain.
    sickSigns ->
        "Because you logged sick signs, keep Exertion light unless the warm-up feels clearly normal."
    recentWorkoutResponse?.level == WorkoutResponseRead.Level.CAUTION ->
        "Because you reported pain during or after a recent session, avoid loading that area until movement feels clean."
    painOrInjury ->
        "Because you logged pain or injury context, avoid loading that area until movement feels clean."
    underFueled ->
        "Because you logged under-fueling, avoid high intensity until food and hydration catch up."
    hydrationRisk ->
        "Because you logged hydration risk, watch heart-rate drift and avoid heat or intensity until fluids improve."
    stimulantOrAlcohol ->
        "Because you logged alcohol or late caffeine, protect tonight's sleep and avoid stacking extra intensity."
    mealTimingRisk ->
        "Because you logged late or heavy food timing, watch sleep quality tonight before judging tomorrow's body signal."
    sleepDisruption ->
        "Because you logged sleep disruption, cap intensity unless the warm-up feels unusually strong."
    recentWorkoutResponse?.level == WorkoutResponseRead.Level.LARGE ->
        "Your recent session felt unusually demanding. Let today's warm-up and measured body signals show whether that work was absorbed."
    stressed ->
        "Because you reported high stress, treat life load as part of today's total demand."
    // Every fatigue input already checked above is handled earlier, so this branch fires only for
    // low drive, mood at or below 2.5, a check-in load of at least 65 with 50% coverage, or a
    // WATCH or SLOW reaction.
    hasSubjectiveFatigue() ->
        "Your check-in suggests meaningful fatigue. Use the warm-up and measured body signals to set today's ceiling."
    // Soreness comes last, so any other logged factor replaces this message.
    sore ->
        "Because you logged soreness, avoid adding strength volume or extra intensity without a very easy warm-up."
    else -> null
}

/**
 * Null, NaN and infinite values give NONE; otherwise 72 and above is HIGH, 38 up to 72 is SOME,
 * and anything lower is CALM, so 50 gives SOME.
 */
internal fun reportedStressLevel(value: Double?): ReportedStressLevel = when {
    value == null || !value.isFinite() -> ReportedStressLevel.NONE
    value >= 72.0 -> ReportedStressLevel.HIGH
    value >= 38.0 -> ReportedStressLevel.SOME
    else -> ReportedStressLevel.CALM
}

/**
 * A structured stress value supersedes the legacy yes/no answer; the legacy answer counts only when no
 * structured value exists.
 */
internal fun resolveHighReportedStress(
    structuredPct: Double?,
    legacyBinaryYes: Boolean,
): Boolean = reportedStressLevel(structuredPct) == ReportedStressLevel.HIGH ||
    (structuredPct == null && legacyBinaryYes)

/** Appends the logged context line to [base]. */
internal fun appendQuickContext(base: String, context: QuickDailyContext): String {
    // When nothing was logged, base is returned unchanged, not even trimmed.
    val line = context.contextLine() ?: return base
    // The context sentence's first letter is lowercased, so "You logged soreness." follows ".
    // Context: " as "you logged soreness."
    return "${base.trim().trimEnd(*charArrayOf())}. Context: ${line.replaceFirstChar { it.lowercase(Locale.US) }}"
}

/**
 * Branch order matters: 4.5 and up is great, 3.5 up to 4.5 is good, 1.5 and below is rough, up to
 * 2.5 is low, and everything else, including 3.0 and NaN, is okay.
 */
internal fun quickMoodWord(value: Double): String = when {
    value >= 4.5 -> "great"
    value >= 3.5 -> "good"
    value <= 1.5 -> "rough"
    value <= 2.5 -> "low"
    else -> "okay"
}
