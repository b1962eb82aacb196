/*
 * Turns one day's metrics, a sleep score, an optional capacity state, journal context and learned
 * patterns into an ordered list of labelled evidence entries for the coach. Each entry records
 * where the value came from, how it may be used and whether it is available, and it carries a
 * display string. Null or non-finite numbers become status MISSING with the value "--" and are
 * never replaced by a fallback. The resulting State can be searched by key or flattened into one
 * text line per entry, in the order build adds them.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Typed ledger explaining exactly what evidence the coach may use. Its state is declarative: a
 * missing field remains unknown instead of being converted to a substitute value.
 */
object CoachInputLedger {

    enum class Origin { MEASURED, REPORTED, DERIVED, LEARNED }
    enum class Use { DECISION, CONTEXT, LEARNING }
    /**
     * NOT_LOGGED is used only for the journal entry, and FORMING only for personal patterns; the
     * number-based helpers produce only AVAILABLE or MISSING.
     */
    enum class Status { AVAILABLE, MISSING, NOT_LOGGED, FORMING }

    data class Entry(
        val key: String,
        val label: String,
        val origin: Origin,
        val use: Use,
        val status: Status,
        val value: String,
        val detail: String,
    )

    data class State(val entries: List<Entry>) {
        /**
         * Returns the first entry with a matching key, or null if there is none; each call to
         * build adds every key once.
         */
        fun entry(key: String): Entry? = entries.firstOrNull { it.key == key }

        /**
         * Statuses, origins and uses are lowercased, so an entry might render as "HRV: available ·
         * measured · decision · 48.5 ms · Compared only with...".
         */
        fun promptLines(): List<String> = entries.map { entry ->
            "${entry.label}: ${entry.status.name.lowercase()} · " +
                "${entry.origin.name.lowercase()} · ${entry.use.name.lowercase()} · " +
                "${entry.value} · ${entry.detail}"
        }

        companion object {
            val EMPTY = State(emptyList())
        }
    }

    /**
     * Entries are always added in the same order and number, whatever data is missing, so
     * consumers can rely on every key being present.
     */
    fun build(
        day: DailyMetric,
        sleepScore: Double?,
        capacity: CapacityModel.State?,
        context: CoachContext,
        patterns: PersonalPatternEngine.State,
    ): State = State(buildList {
        add(
            derivedScore(
                "recovery",
                "Recovery",
                day.recovery,
                "Sets morning physiological readiness.",
            ),
        )
        add(
            derivedScore(
                "sleep",
                "Sleep",
                sleepScore,
                "Summarizes duration, continuity and stage context.",
            ),
        )
        add(
            derivedScore(
                "exertion",
                "Exertion",
                day.strain,
                "Represents cardiovascular demand supported by heart-rate evidence.",
            ),
        )
        // A null capacity state yields a MISSING entry, not an error.
        add(
            derivedScore(
                "capacity",
                "Capacity",
                capacity?.capacityPct,
                "Updates usable day capacity after the settled morning model.",
            ),
        )
        add(
            measured(
                "hrv",
                "HRV",
                day.avgHrv,
                "ms",
                "Compared only with the same-source personal baseline.",
            ),
        )
        // Resting heart rate is converted to Double so that it can use the same formatting as the
        // other measured values; whole numbers still render without a decimal.
        add(
            measured("resting_hr", "Resting heart rate", day.restingHr?.toDouble(), "bpm",
                "Compared only with the same-source personal baseline."),
        )
        add(
            measured(
                "respiration",
                "Respiration",
                day.respRateBpm,
                "/min",
                "May support a body-watch pattern; it is not a diagnosis.",
            ),
        )
        // SpO2 uses measuredContext, so it is marked CONTEXT rather than DECISION.
        add(
            measuredContext(
                "spo2",
                "SpO2",
                day.spo2Pct,
                "%",
                "Optional overnight context; missing data does not block the plan.",
            ),
        )
        add(
            measured(
                "temperature",
                "Skin temperature",
                day.skinTempDevC,
                "C deviation",
                "Optional same-device trend context.",
            ),
        )

        // The key, label and value format below all depend on the movement kind; any kind other
        // than ZONE_MINUTES is shown as active minutes.
        val movement = MovementDose.resolve(day)
        add(
            if (movement != null) {
                contextEntry(
                    if (movement.kind == MovementDose.Kind.ZONE_MINUTES) "zone_minutes" else "active_minutes",
                    if (movement.kind == MovementDose.Kind.ZONE_MINUTES) "Zone Minutes" else "Daily active time",
                    if (movement.kind == MovementDose.Kind.ZONE_MINUTES) "${movement.value}/${movement.target}" else "${movement.value} min",
                    "Provider-measured movement context; no automatic conversion to Exertion.",
                )
            } else {
                // When there is no movement dose, the entry still uses the active_minutes key, so
                // lookups by that key find a MISSING entry.
                contextEntry(
                    "active_minutes",
                    "Daily active time",
                    null,
                    "Provider movement is unavailable.",
                )
            },
        )
        // Step counts outside 0..200,000 are treated as absent, so a negative count gives MISSING.
        add(
            contextEntry(
                "steps",
                "Daily steps",
                day.steps?.takeIf { it in 0..200_000 }?.toString(),
                "Movement context; steps alone do not manufacture cardiovascular load.",
            ),
        )

        // Any one of the three journal signals is enough to mark the entry AVAILABLE.
        val hasJournal = context.checkInCompleted ||
            context.signals.isNotEmpty() ||
            context.subjectiveLoadPct != null
        add(
            Entry(
                "reported_context",
                "Journal and check-in",
                Origin.REPORTED,
                Use.CONTEXT,
                if (hasJournal) Status.AVAILABLE else Status.NOT_LOGGED,
                when {
                    // The branches are checked in priority order: explicit signals win even if
                    // subjective load or a check-in is also present.
                    context.signals.isNotEmpty() -> "${context.signals.size} explicit signal(s)"
                    context.subjectiveLoadPct != null -> "subjective load reported"
                    context.checkInCompleted -> "completed; no concern reported"
                    else -> "optional"
                },
                "A completed neutral check-in is evidence of no reported concern; an absent check-in stays neutral and unknown.",
            ),
        )

        // Only findings that pass every qualification check count; the other findings can still be
        // reported below as forming observations.
        val qualifiedLearning = patterns.findings.count(::isArbitrationQualified)
        add(
            Entry(
                "personal_patterns",
                "Personal patterns",
                Origin.LEARNED,
                Use.LEARNING,
                if (qualifiedLearning > 0) Status.AVAILABLE else Status.FORMING,
                when {
                    qualifiedLearning > 0 -> "$qualifiedLearning qualified association(s)"
                    patterns.findings.isNotEmpty() -> "${patterns.findings.size} forming observation(s)"
                    else -> "no qualified associations"
                },
                "Observational links remain associations until a controlled personal experiment supports them.",
            )
        )
    })

    /**
     * A finding qualifies only if both interval bounds exist and the interval lies entirely on one
     * side of zero. For example, 0.2..0.9 qualifies, but -0.1..0.5 does not.
     */
    private fun isArbitrationQualified(finding: PersonalPatternEngine.Finding): Boolean =
        finding.activeEligible &&
            finding.confidence == PersonalPatternEngine.Confidence.STRONG &&
            finding.reproducedAcrossTime &&
            finding.intervalLow != null &&
            finding.intervalHigh != null &&
            (finding.intervalLow!! > 0.0 || finding.intervalHigh!! < 0.0)

    /**
     * Scores are rounded to whole numbers, so 72.6 is shown as "73". NaN and infinity count as
     * missing.
     */
    private fun derivedScore(key: String, label: String, value: Double?, detail: String): Entry =
        Entry(key, label, Origin.DERIVED, Use.DECISION,
            if (value != null && value.isFinite()) Status.AVAILABLE else Status.MISSING,
            value?.takeIf { it.isFinite() }?.let { "${it.roundToInt()}" } ?: "--", detail)

    /**
     * Differs from derivedScore only in origin and in keeping one decimal place plus a unit.
     */
    private fun measured(key: String, label: String, value: Double?, unit: String, detail: String): Entry =
        Entry(key, label, Origin.MEASURED, Use.DECISION,
            if (value != null && value.isFinite()) Status.AVAILABLE else Status.MISSING,
            value?.takeIf { it.isFinite() }?.let { "${format(it)} $unit" } ?: "--", detail)

    private fun measuredContext(key: String, label: String, value: Double?, unit: String, detail: String): Entry =
        Entry(key, label, Origin.MEASURED, Use.CONTEXT,
            if (value != null && value.isFinite()) Status.AVAILABLE else Status.MISSING,
            value?.takeIf { it.isFinite() }?.let { "${format(it)} $unit" } ?: "--", detail)

    /**
     * Status depends only on whether the string is null, and the entry is always tagged MEASURED.
     */
    private fun contextEntry(key: String, label: String, value: String?, detail: String): Entry =
        Entry(key, label, Origin.MEASURED, Use.CONTEXT, value?.let { Status.AVAILABLE } ?: Status.MISSING,
            value ?: "--", detail)

    /**
     * Callers pass only finite values, because roundToInt throws on NaN. For example, 58.0 gives
     * "58" and 58.34 gives "58.3"; Locale.US keeps a dot as the decimal separator.
     */
    private fun format(value: Double): String =
        if (value == value.roundToInt().toDouble()) value.roundToInt().toString() else String.format(Locale.US, "%.1f", value)
}
