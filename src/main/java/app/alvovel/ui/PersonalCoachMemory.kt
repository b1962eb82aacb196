package app.alvovel.ui

import app.alvovel.analytics.CoachExperimentMemory
import app.alvovel.analytics.LifestylePatternObservationMapper
import app.alvovel.analytics.NutrientResponseSystem
import app.alvovel.analytics.PersonalPatternEngine
import app.alvovel.data.BodySourceIds
import app.alvovel.data.BodySourcePolicy
import app.alvovel.data.DailyMetric
import app.alvovel.data.ExperimentResultState
import app.alvovel.data.ExperimentSchedule
import app.alvovel.data.ExperimentStatus
import app.alvovel.data.ExperimentTemplates
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.PersonalExperiment
import app.alvovel.data.PersonalExperimentEngine
import app.alvovel.data.WhoopRepository
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

private const val NUTRITION_LOG_COMPLETE = "nutrition_log_complete"
private const val NUTRITION_SOURCE = "nutrition-csv"

/**
 * Gathers per-day yes/no exposure observations for about ten years up to today and hands them,
 * with the daily metrics, to PersonalPatternEngine.analyze. The sources are check-ins, journal
 * answers, nutrition metrics, sleep-versus-workout timing and lifestyle events. Each data-series
 * fetch is wrapped in runCatching, so a failing fetch contributes an empty list instead of
 * aborting the whole load.
 */
internal suspend fun loadPersonalCoachMemory(
    repo: WhoopRepository, days: List<DailyMetric>, today: LocalDate,
): PersonalPatternEngine.State {
    // Keyed by day and exposure, so every pair yields one observation; linkedMapOf keeps
    // first-insertion order for the list passed to analyze.
    val observations = linkedMapOf<Pair<String, PersonalPatternEngine.Exposure>, Boolean>()
    fun add(day: String, exposure: PersonalPatternEngine.Exposure, present: Boolean) {
        val key = day to exposure
        // Merges by OR: once any source reports the exposure present for that day, it stays true.
        // For example, a journal "no" followed by a nutrition "yes" ends as true, and a later
        // false report cannot clear it.
        observations[key] = (observations[key] ?: false) || present
    }

    // The window reaches back 3,652 days, with ISO day strings as the bounds for the day-based
    // queries.
    val start = today.minusDays(3_652).toString()
    val end = today.toString()
    val stressRows = runCatching {
        repo.metricSeries("alvovel-checkin", "stress_pct", start, end)
    }.getOrDefault(emptyList())
    // These are days with a numeric check-in stress value. The journal "Felt stressed?" answer is
    // ignored on those days, even when the numeric value falls between the thresholds below and
    // adds nothing itself.
    val dailyCheckInStressDays = stressRows.mapTo(HashSet()) { it.day }
    // Questions mapped here record both yes and no answers, so a "no" produces an explicit absent
    // observation.
    val journalExposureMap = mapOf(
        "Late caffeine" to PersonalPatternEngine.Exposure.LATE_CAFFEINE,
        "Alcohol" to PersonalPatternEngine.Exposure.ALCOHOL,
        "Late meal" to PersonalPatternEngine.Exposure.LATE_MEAL,
        "Felt sore?" to PersonalPatternEngine.Exposure.HIGH_SORENESS,
        "High soreness" to PersonalPatternEngine.Exposure.HIGH_SORENESS,
        "Workout felt hard?" to PersonalPatternEngine.Exposure.HARD_SESSION,
        "Good hydration" to PersonalPatternEngine.Exposure.GOOD_HYDRATION,
    )
    runCatching { repo.journal("alvovel-journal", start, end) }.getOrDefault(emptyList()).forEach { entry ->
        journalExposureMap[entry.question]?.let { add(entry.day, it, entry.answeredYes) }
        // The reflection signals below only ever add presence; a "no" on them records nothing.
        when (entry.question) {
            "Reflection signal: Caffeine timing" -> if (entry.answeredYes) {
                add(entry.day, PersonalPatternEngine.Exposure.LATE_CAFFEINE, true)
            }
            "Felt stressed?" -> if (!dailyCheckInStressDays.contains(entry.day)) {
                // Skipped on days that have a numeric stress check-in; see dailyCheckInStressDays.
                add(entry.day, PersonalPatternEngine.Exposure.HIGH_STRESS, entry.answeredYes)
            }
            "Reflection signal: Alcohol" -> if (entry.answeredYes) {
                add(entry.day, PersonalPatternEngine.Exposure.ALCOHOL, true)
            }
            "Reflection signal: Under-fueled" -> if (entry.answeredYes) {
                add(entry.day, PersonalPatternEngine.Exposure.UNDER_FUELED, true)
            }
        }
    }
    // Maps nutrition metric names to exposures. A row counts as present when its value is at least
    // 0.5; see nutritionExposureObservation.
    val nutritionExposureMap = mapOf(
        "caffeine_late" to PersonalPatternEngine.Exposure.LATE_CAFFEINE,
        "alcohol_units" to PersonalPatternEngine.Exposure.ALCOHOL,
        "late_meal" to PersonalPatternEngine.Exposure.LATE_MEAL,
        "heavy_meal" to PersonalPatternEngine.Exposure.HEAVY_MEAL,
        "under_fueled" to PersonalPatternEngine.Exposure.UNDER_FUELED,
    )
    // A registered food table is only meaningful where the user actually logged that day.
    val nutritionCompleteDays = runCatching {
        repo.metricSeries(NUTRITION_SOURCE, NUTRITION_LOG_COMPLETE, start, end)
    }.getOrDefault(emptyList()).filter { it.value >= 0.5 }.mapTo(HashSet()) { it.day }
    nutritionExposureMap.forEach { (metric, exposure) ->
        runCatching { repo.metricSeries(NUTRITION_SOURCE, metric, start, end) }
            .getOrDefault(emptyList())
            .forEach { row ->
                val present = nutritionExposureObservation(row.value, row.day in nutritionCompleteDays)
                // A null result means the value was below 0.5 on a day without a complete log, so
                // nothing is recorded.
                if (present != null) add(row.day, exposure, present)
            }
    }
    // Stress of 72 or more marks high stress and 40 or less marks its absence. Values strictly
    // between, such as 55, add no observation.
    stressRows.forEach { row ->
        if (row.value >= 72.0) add(row.day, PersonalPatternEngine.Exposure.HIGH_STRESS, true)
        else if (row.value <= 40.0) add(row.day, PersonalPatternEngine.Exposure.HIGH_STRESS, false)
    }
    // Soreness uses thresholds of 60 and 35 in the same way: 65 adds present, 30 adds absent, and
    // 50 adds nothing.
    runCatching { repo.metricSeries("alvovel-checkin", "soreness_pct", start, end) }
        .getOrDefault(emptyList()).forEach { row ->
            if (row.value >= 60.0) add(
                row.day, PersonalPatternEngine.Exposure.HIGH_SORENESS, true,
            )
            else if (row.value <= 35.0) add(
                row.day,
                PersonalPatternEngine.Exposure.HIGH_SORENESS,
                false,
            )
        }

    // One stable sensor lane makes nightly sessions comparable over the whole historical window.
    val zone = ZoneId.systemDefault()
    // Epoch-second bounds in the system zone run from the start of the first day to the last
    // second of today (the start of tomorrow minus one).
    val startTs = today.minusDays(3_652).atStartOfDay(zone).toEpochSecond()
    val endTs = today.plusDays(1).atStartOfDay(zone).toEpochSecond() - 1
    // Prefers the configured primary source and falls back to the device of the last daily metric.
    // With neither, all sleep, workout and lifestyle-event observations are skipped.
    val source = repo.sourcePolicy.value.primarySourceId
        ?.let(BodySourceIds::baseSource)
        ?: days.lastOrNull()?.deviceId?.let(BodySourceIds::baseSource)
    if (source != null) {
        // Keeps only positive-length sessions from the chosen base source, groups them by the
        // local date they end on, and keeps the longest per date. A nap and a night ending on the
        // same date therefore yield only the longer one.
        val sessions = runCatching { repo.bodySleepSessionsEnding(startTs, endTs) }
            .getOrDefault(emptyList())
            .filter { BodySourceIds.baseSource(it.deviceId) == source && it.endTs > it.startTs }
            .groupBy { Instant.ofEpochSecond(it.endTs).atZone(zone).toLocalDate() }
            .mapNotNull { (_, candidates) -> candidates.maxByOrNull { it.endTs - it.startTs } }
        // Workouts must last at least 20 minutes, using durationS when set and the timestamp span
        // otherwise. For example, a logged 15-minute duration is dropped even if its timestamps
        // span 30 minutes.
        val workouts = runCatching { repo.bodyWorkouts(startTs, endTs) }
            .getOrDefault(emptyList())
            .filter { workout ->
                workout.endTs > workout.startTs &&
                    (workout.durationS ?: (workout.endTs - workout.startTs).toDouble()) / 60.0 >= 20.0
            }
        // For each session, finds the workout ending closest before sleep onset within the
        // previous 18 hours, measured in whole minutes. Sessions with no such workout are skipped.
        sessions.forEach { session ->
            val last = workouts
                .filter { it.endTs <= session.startTs && it.endTs >= session.startTs - 18 * 3_600L }
                .minOfOrNull { (session.startTs - it.endTs) / 60L } ?: return@forEach
            // The observation day is the local date the session starts, which can differ from the
            // end date used for grouping above.
            val day = Instant.ofEpochSecond(session.startTs).atZone(zone).toLocalDate().toString()
            when {
                // Gaps of 0 to 240 minutes count as a late workout, and 360 minutes or more count
                // as not late. A 300-minute gap falls in neither band and records nothing.
                last in 0L until 241L ->
                    add(day, PersonalPatternEngine.Exposure.LATE_WORKOUT, true)

                last >= 360L -> add(day, PersonalPatternEngine.Exposure.LATE_WORKOUT, false)
            }
        }
        // Lifestyle events are read once and shared by both mappers below, which receive the same
        // filtered sleep windows.
        val events = runCatching {
            LifestyleEventStore(repo).events(startTs, endTs)
        }.getOrDefault(emptyList())
        LifestylePatternObservationMapper.observations(
            events,
            sessions.map { LifestylePatternObservationMapper.SleepWindow(it.startTs, it.endTs) },
            zone,
        )
            .forEach { add(it.day, it.exposure, it.present) }
        // Also receives the complete-log day set used for the nutrition metrics above.
        NutrientResponseSystem.personalObservations(
            events,
            sessions.map {
                NutrientResponseSystem.SleepWindow(it.startTs, it.endTs)
            },
            nutritionCompleteDays,
            zone,
        ).forEach { add(it.day, it.exposure, it.present) }
    }
    // Observations are flattened back into day, exposure and presence triples. The active source
    // id and epoch start day are read from the current source policy at this point.
    return PersonalPatternEngine.analyze(
        days = days,
        observations = observations.map { (key, present) ->
            PersonalPatternEngine.Observation(key.first, key.second, present)
        },
        today = today,
        activeSourceId = repo.sourcePolicy.value.primarySourceId,
        epochStartDay = repo.sourcePolicy.value.epochStartDay,
    )
}

/**
 * Builds coach memory entries for at most the last eight experiments in list order. Each entry
 * gets evidence, a source-stability check and an engine analysis, from which a display state, a
 * plain-language summary and an importance score are derived.
 */
internal suspend fun loadCoachExperimentMemories(
    repo: WhoopRepository,
    experiments: List<PersonalExperiment>,
    days: List<DailyMetric>,
    sourcePolicy: BodySourcePolicy?,
    today: LocalDate,
): List<CoachExperimentMemory> = experiments.takeLast(8).map { experiment ->
    val evidence = loadExperimentEvidence(repo, experiment)
    // When false, the experiment is reported as withheld regardless of the analysis state.
    val stable = experimentSourceStable(experiment, sourcePolicy)
    val analysis = PersonalExperimentEngine.analyze(
        experiment = experiment,
        daily = days,
        confoundedExposureDays = evidence.confoundedDays,
        protocolViolationDays = evidence.protocolViolationDays,
        corroboratedChangeDays = evidence.corroboratedChangeDays,
        timestampedChangeDays = evidence.timestampedChangeDays,
        sourceStable = stable,
        eligibleOutcomeDays = evidence.eligibleOutcomeDays,
        asOfDay = today,
    )
    val template = ExperimentTemplates.forDomain(experiment.domain)
    // An unstable source takes priority, then a forming analysis of an active experiment shows as
    // "active". Otherwise the lowercase state name is used; for example, LIKELY_HELPED gives the
    // status tag "experiment_likely_helped".
    val displayState = when {
        !stable -> "withheld"
        analysis.state == ExperimentResultState.FORMING &&
            experiment.status == ExperimentStatus.ACTIVE -> "active"

        else -> analysis.state.name.lowercase(Locale.US)
    }
    val summary = when {
        !stable -> "${template.title} cannot be concluded because the primary wearable or " +
            "calibration lane changed during the registered protocol. Start a new protocol " +
            "after the current source calibrates."

        analysis.state == ExperimentResultState.FORMING -> {
            // The arm name is included only when the schedule returns one for today.
            val arm = ExperimentSchedule.arm(experiment, today)
                ?.name
                ?.lowercase(Locale.US)
            buildString {
                append("${template.title} is ${experiment.status.name.lowercase(Locale.US)}. ")
                if (arm != null) append("Today's registered arm is $arm. ")
                // The text names 5 as the paired-cycle target, while the cycle count comes from
                // the analysis.
                append(
                    "${analysis.pairedCycles} of 5 paired cycles are available; " +
                        "no effect estimate is allowed yet. Adherence ${analysis.adherencePct}%.",
                )
            }
        }

        analysis.state == ExperimentResultState.UNCERTAIN ->
            "${template.title} remains uncertain after ${analysis.pairedCycles} paired cycles. " +
                "The evidence is ${analysis.evidenceQuality.name.lowercase(Locale.US)} " +
                "and does not support changing coaching yet."

        analysis.state == ExperimentResultState.NO_MEANINGFUL_DIFFERENCE ->
            "${template.title} completed with no meaningful difference in the registered " +
                "${experiment.outcome.name.lowercase(Locale.US).replace('_', ' ')} outcome. " +
                "Evidence quality: ${analysis.evidenceQuality.name.lowercase(Locale.US)}."

        // Reports the magnitude of beneficialDifference, since formatExperimentEffect drops the
        // sign.
        analysis.state == ExperimentResultState.LIKELY_HELPED ->
            "${template.title} likely helped the registered " +
                "${experiment.outcome.name.lowercase(Locale.US).replace('_', ' ')} outcome by " +
                "${formatExperimentEffect(analysis.beneficialDifference, experiment.outcome.unit)}. " +
                "Evidence quality: ${analysis.evidenceQuality.name.lowercase(Locale.US)}; " +
                "this is personal experimental evidence, not a universal rule."

        // Negates beneficialDifference before formatting. Because formatting uses the absolute
        // value, only the magnitude appears either way.
        analysis.state == ExperimentResultState.LIKELY_HURT ->
            "${template.title} likely hurt the registered " +
                "${experiment.outcome.name.lowercase(Locale.US).replace('_', ' ')} outcome by " +
                "${
                    formatExperimentEffect(
                        analysis.beneficialDifference?.let { -it },
                        experiment.outcome.unit,
                    )
                }. Evidence quality: " +
                "${analysis.evidenceQuality.name.lowercase(Locale.US)}; " +
                "this is personal experimental evidence, not a diagnosis."

        else -> "${template.title} does not have enough stable evidence for a conclusion. " +
            "Coaching remains unchanged."
    }
    CoachExperimentMemory(
        id = experiment.id,
        title = template.title,
        detail = summary,
        sourceId = experiment.sourceRoute,
        importance = when {
            // Importance order: withheld 95, likely helped or hurt 90, other active experiments
            // 75, everything else 65.
            !stable -> 95
            analysis.state in setOf(
                ExperimentResultState.LIKELY_HELPED,
                ExperimentResultState.LIKELY_HURT,
            ) -> 90

            experiment.status == ExperimentStatus.ACTIVE -> 75
            else -> 65
        },
        statusTag = "experiment_$displayState",
        sourceEpochDay = experiment.sourceEpochDay,
        startDay = experiment.startDay,
        endDay = experiment.endDay,
        pairedCycles = analysis.pairedCycles,
        adherencePct = analysis.adherencePct,
        evidenceQuality = analysis.evidenceQuality.name.lowercase(Locale.US),
        excludedPairs = analysis.excludedPairs,
        protocolViolations = analysis.protocolViolations,
        protocolComplete = analysis.protocolComplete,
        sourceStable = analysis.sourceStable,
    )
}

/**
 * Formats an effect magnitude with one decimal when under 10 and as a rounded whole number
 * otherwise; null is treated as 0. For example, -3.24 with unit "ms" gives "3.2 ms", and 12.6
 * gives "13 ms".
 */
private fun formatExperimentEffect(value: Double?, unit: String): String {
    val magnitude = abs(value ?: 0.0)
    return if (magnitude < 10.0) {
        "%.1f %s".format(Locale.US, magnitude, unit)
    } else {
        "${magnitude.roundToInt()} $unit"
    }
}

// A positive registered exposure remains usable; an absent exposure requires explicit
// completion of that day's full table.
internal fun nutritionExposureObservation(value: Double, logComplete: Boolean): Boolean? = when {
    // 0.5 is the threshold for a logged exposure; for example, 1.0 alcohol units counts as
    // present.
    value >= 0.5 -> true
    // A value below 0.5 counts as absent only on a completely logged day. Otherwise the result is
    // null and the caller records nothing.
    logComplete -> false
    else -> null
}
