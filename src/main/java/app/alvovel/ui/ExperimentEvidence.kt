/*
 * Derives the day sets one experiment is judged on, and checks that its data source still matches.
 * loadExperimentEvidence reads lifestyle events and, for training, workouts over one window. It
 * keeps the elapsed change-arm days and passes each day's exposure times to changeFollowed, which
 * weighs them against that night's planned sleep.
 */
package app.alvovel.ui

import app.alvovel.data.BodySourceIds
import app.alvovel.data.BodySourcePolicy
import app.alvovel.data.ExperimentArm
import app.alvovel.data.ExperimentDomain
import app.alvovel.data.ExperimentExposureEvent
import app.alvovel.data.ExperimentExposureKind
import app.alvovel.data.ExperimentSchedule
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.LifestyleEventType
import app.alvovel.data.PersonalExperiment
import app.alvovel.data.WhoopRepository
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale

/**
 * The day sets an experiment's analysis rests on, read from its logged exposure events (or, for
 * training, the stored workouts) against the planned sleep time, and from the lifestyle events
 * that move a next-morning reading on their own (alcohol, pain).
 */
internal suspend fun loadExperimentEvidence(repo: WhoopRepository, experiment: PersonalExperiment): ExperimentEvidenceSets {
    val zone = ZoneId.systemDefault()
    val start = LocalDate.parse(experiment.startDay)
    val today = LocalDate.now()
    // Elapsed days only: four days into a 14-day run, this lists five days.
    val exposureDays = (0 until experiment.durationDays).map { start.plusDays(it.toLong()) }.filter { !it.isAfter(today) }
    val fromTs = start.atStartOfDay(zone).toEpochSecond()
    // The window ends at midnight durationDays + 1 days after the start, one day past the last
    // exposure day.
    val toTs = start.plusDays(experiment.durationDays + 1L).atStartOfDay(zone).toEpochSecond()
    val exposureKeys = exposureDays.mapTo(HashSet()) { it.toString() }
    // A failed read means no confounding rather than an abort. Only alcohol or pain events on an
    // elapsed experiment day mark that day.
    val confounded = runCatching { LifestyleEventStore(repo).events(fromTs, toTs) }.getOrDefault(emptyList())
        .filter { it.type == LifestyleEventType.ALCOHOL || it.type == LifestyleEventType.PAIN }
        .mapTo(HashSet()) { Instant.ofEpochSecond(it.occurredAtEpochSec).atZone(zone).toLocalDate().toString() }
        .filterTo(HashSet()) { it in exposureKeys }
    val workouts = if (experiment.domain == ExperimentDomain.TRAINING) {
        runCatching { repo.bodyWorkouts(fromTs, toTs) }.getOrDefault(emptyList())
    } else {
        emptyList()
    }
    val corroborated = HashSet<String>()
    val timestamped = HashSet<String>()
    val violations = HashSet<String>()
    // Only change-arm days are judged; usual-arm days join none of the sets.
    exposureDays.forEach { day ->
        if (ExperimentSchedule.arm(experiment, day) != ExperimentArm.CHANGE) return@forEach
        val key = day.toString()
        val kind = experiment.domain.exposureKind()
        val times = if (kind != null) {
            // Events of other kinds logged that day are ignored, and milliseconds become seconds
            // to match sleepAt.
            experiment.exposureEvents[key].orEmpty().filter { it.kind == kind }.map { it.timestampMs / 1_000L }
        } else {
            workouts.filter { Instant.ofEpochSecond(it.endTs).atZone(zone).toLocalDate() == day }.map { it.endTs }
        }
        // A day is timestamped once it has any time, even if it cannot be judged below.
        if (times.isNotEmpty()) timestamped += key
        // A planned sleep before noon falls after midnight, on the next calendar day.
        val sleepAt = experiment.plannedSleepMinute?.let { minute ->
            (if (minute < 12 * 60) day.plusDays(1) else day).atStartOfDay(zone).toEpochSecond() + minute * 60L
        } ?: return@forEach
        // With plannedSleepMinute 1380 (23:00), sleepAt is that day's midnight plus 82,800 s; with
        // 30 (00:30), it is the next midnight plus 1,800 s. A null verdict leaves the day in
        // neither set.
        when (changeFollowed(experiment.domain, times, sleepAt, key in experiment.exposureCompleteDays)) {
            true -> corroborated += key
            false -> violations += key
            null -> Unit
        }
    }
    return ExperimentEvidenceSets(
        confoundedDays = confounded,
        protocolViolationDays = violations,
        corroboratedChangeDays = corroborated,
        timestampedChangeDays = timestamped,
    )
}

/** The kind each domain's change is logged as; training is read from the stored workouts. */
private fun ExperimentDomain.exposureKind(): ExperimentExposureKind? = when (this) {
    ExperimentDomain.BEDTIME -> ExperimentExposureKind.LIGHTS_OUT
    ExperimentDomain.CAFFEINE -> ExperimentExposureKind.CAFFEINE
    ExperimentDomain.HYDRATION -> ExperimentExposureKind.WATER
    ExperimentDomain.NUTRITION -> ExperimentExposureKind.FINAL_MEAL
    ExperimentDomain.TRAINING -> null
}

/**
 * Whether the logged times show the template's change done before [sleepAt] (epoch seconds), or
 * null when they can't tell: an absence counts only on a day whose log was marked complete.
 */
private fun changeFollowed(domain: ExperimentDomain, times: List<Long>, sleepAt: Long, logComplete: Boolean): Boolean? = when (domain) {
    // Bedtime holds when the earliest lights-out is at least 30 minutes before sleepAt. With sleep
    // at 23:00, 22:20 passes and 22:45 fails; no event gives null.
    ExperimentDomain.BEDTIME -> times.minOrNull()?.let { it <= sleepAt - 30 * 60L }
    ExperimentDomain.CAFFEINE -> when {
        // Any dose later than eight hours before sleep fails the day, whether or not the log is
        // complete. With sleep at 23:00, a coffee at 15:30 fails.
        times.any { it > sleepAt - 8 * 3_600L } -> false
        logComplete -> true
        else -> null
    }
    // The latest meal or workout end must be at least three hours before sleep; only caffeine and
    // hydration consult logComplete.
    ExperimentDomain.NUTRITION, ExperimentDomain.TRAINING -> times.maxOrNull()?.let { it <= sleepAt - 3 * 3_600L }
    ExperimentDomain.HYDRATION -> when {
        // Three or more drinks spread over at least six hours pass, for example 08:00, 11:00 and
        // 14:00. Fewer count as a failure only on a day whose log is complete.
        times.size >= 3 && times.max() - times.min() >= 6 * 3_600L -> true
        logComplete -> false
        else -> null
    }
}

/**
 * An experiment's result holds while the primary source and its calibration epoch are still the
 * ones it was registered under; one registered without a source holds on any.
 */
internal fun experimentSourceStable(experiment: PersonalExperiment, sourcePolicy: BodySourcePolicy?): Boolean {
    // An experiment with no registered route holds on any source. Otherwise the current primary
    // source must share its base id, and the epoch must match only if one was recorded.
    val registered = experiment.sourceRoute ?: return true
    val current = sourcePolicy?.primarySourceId ?: return false
    return BodySourceIds.baseSource(registered) == BodySourceIds.baseSource(current) &&
        (experiment.sourceEpochDay == null || experiment.sourceEpochDay == sourcePolicy.epochStartDay)
}

/** A logged exposure as its kind, dose and time of day, e.g. "Caffeine · 95 mg · 14:05". */
internal fun eventLabel(event: ExperimentExposureEvent): String {
    val time = Instant.ofEpochMilli(event.timestampMs).atZone(ZoneId.systemDefault()).toLocalTime()
    val kind = when (event.kind) {
        ExperimentExposureKind.LIGHTS_OUT -> "Lights out"
        ExperimentExposureKind.CAFFEINE -> "Caffeine"
        ExperimentExposureKind.WATER -> "Water"
        ExperimentExposureKind.FINAL_MEAL -> "Final meal"
    }
    // Only caffeine and water get a dose; listOfNotNull drops a missing one without leaving an
    // empty separator.
    val dose = event.amount?.let { amount ->
        when (event.kind) {
            ExperimentExposureKind.CAFFEINE -> "%.0f mg".format(Locale.US, amount)
            ExperimentExposureKind.WATER -> "%.0f ml".format(Locale.US, amount)
            else -> null
        }
    }
    return listOfNotNull(kind, dose, "%02d:%02d".format(Locale.US, time.hour, time.minute)).joinToString(" · ")
}
