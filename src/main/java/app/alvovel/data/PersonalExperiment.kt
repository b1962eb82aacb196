package app.alvovel.data

import java.time.LocalDate
import java.util.UUID

/**
 * Defaults are evaluated in order, so seed derives from id and meaningfulChange from outcome; an
 * explicit id changes the default seed.
 */
data class PersonalExperiment(
    val id: String = UUID.randomUUID().toString(),
    val domain: ExperimentDomain,
    val outcome: ExperimentOutcome,
    val startDay: String,
    val durationDays: Int = 28,
    val seed: Int = id.hashCode(),
    /** Smallest change treated as meaningful; defaults to the outcome's smallest worthwhile change. */
    val meaningfulChange: Double = outcome.smallestWorthwhileChange,
    val baselineDays: Int = 0,
    /** Measured baseline noise, or null when it is not known. */
    val baselineNoise: Double? = null,
    /** Route the experiment was started from, if any. */
    val sourceRoute: String? = null,
    val sourceEpochDay: String? = null,
    val plannedSleepMinute: Int? = null,
    /** Recorded exposure events, grouped by key. */
    val exposureEvents: Map<String, List<ExperimentExposureEvent>> = emptyMap(),
    /** Days whose exposures are all complete. */
    val exposureCompleteDays: Set<String> = emptySet(),
    val status: ExperimentStatus = ExperimentStatus.ACTIVE,
    /** Per-day self-reported adherence marks, keyed by day. */
    val adherence: Map<String, ExperimentAdherence> = emptyMap(),
) {
    /**
     * Inclusive last day: start plus durationDays minus one. With startDay 2024-03-01 and the
     * default 28 days, endDay is 2024-03-28. startDay must be an ISO yyyy-MM-dd string or parse
     * throws.
     */
    val endDay: String
        get() = LocalDate.parse(startDay).plusDays(durationDays - 1L).toString()
}
