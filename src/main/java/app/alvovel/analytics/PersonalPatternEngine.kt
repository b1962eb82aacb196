/*
 * Finds associations in one person's history between logged daily exposures and the next day's
 * sleep and recovery readings from a single body-data source. analyze picks the source and windows
 * the metrics and observations. It drops days on which a confounding exposure was present, runs
 * evaluate on every outcome for each exposure, and keeps the strongest result that passes.
 * evaluate applies median, consistency, robust-scale and recency gates and fills a Finding. For
 * each kept finding, historicalSummaries groups the same pairs by outcome year, whole and per
 * quarter, and recurringSummary keeps the scopes whose effect recurs in most comparable years. The
 * object holds no mutable state, and each call works only on its arguments.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * A single-person analysis engine for explicit daily observations.
 *
 * Each logged exposure day is paired with the next day's outcome. A finding is
 * deliberately conservative: enough exposed days, enough comparison days,
 * consistent exposed days, and a raw effect large enough to be useful. It
 * describes association inside this person's history, not causation.
 */
object PersonalPatternEngine {
    /**
     * When set, expectedDirection makes evaluate discard any outcome whose effect points the other
     * way and makes recurringSummary count only years in that direction; null lets either
     * direction through.
     */
    enum class Exposure(
        val label: String,
        val expectedDirection: Direction?,
    ) {
        LATE_CAFFEINE("Late caffeine", Direction.HURT),
        ALCOHOL("Alcohol", Direction.HURT),
        LATE_MEAL("Late meal", Direction.HURT),
        HEAVY_MEAL("Heavy meal", Direction.HURT),
        HIGH_STRESS("High stress", Direction.HURT),
        HIGH_SORENESS("High soreness", Direction.HURT),
        UNDER_FUELED("Under-fueled", Direction.HURT),
        HARD_SESSION("Hard session", Direction.HURT),
        LATE_WORKOUT("Late workout", Direction.HURT),
        GOOD_HYDRATION("Good hydration", Direction.HELPED),
        // No assumed direction: associations are reported either way.
        LATE_HIGH_SUGAR("Higher late sugar", null),
        HIGH_SODIUM_DAY("Higher sodium day", null),
        LOW_FIBER_DAY("Lower fibre day", null),
    }

    /**
     * minimumDifference is in the outcome's own unit and gates several steps: evaluate rejects a
     * smaller median gap, it floors the pooled scale, it divides findingStrength, and it sets the
     * per-year bar in recurringSummary. Only RESTING_HR has higherIsBetter false, so a rise there
     * reads as HURT.
     */
    enum class Outcome(
        val label: String,
        val higherIsBetter: Boolean,
        val minimumDifference: Double,
        val unit: Unit,
    ) {
        SLEEP_DURATION("sleep time", true, 30.0, Unit.MINUTES),
        SLEEP_EFFICIENCY("sleep efficiency", true, 3.0, Unit.PERCENTAGE_POINTS),
        REM_SHARE("REM share", true, 4.0, Unit.PERCENTAGE_POINTS),
        DEEP_SHARE("deep-sleep share", true, 3.0, Unit.PERCENTAGE_POINTS),
        RECOVERY("Recovery", true, 5.0, Unit.POINTS),
        HRV("HRV", true, 4.0, Unit.MILLISECONDS),
        RESTING_HR("resting heart rate", false, 2.0, Unit.BPM),
    }

    enum class Unit { MINUTES, PERCENTAGE_POINTS, POINTS, MILLISECONDS, BPM }

    enum class Direction { HELPED, HURT }

    enum class Confidence { FORMING, MODERATE, STRONG }

    /** Distinguishes a current effect from one that needs to be revisited. */
    enum class Recency { CURRENT, AGING, HISTORICAL, UNSTABLE }

    /**
     * day is an ISO yyyy-MM-dd string, and other forms fail parseDay and are ignored. Several rows
     * for the same day and exposure merge, and the day counts as exposed if any of them is
     * present. A day with no row at all is neither exposed nor comparison.
     */
    data class Observation(
        val day: String,
        val exposure: Exposure,
        val present: Boolean,
    )

    /**
     * exposedDays and comparisonDays count only days that also had a usable next-day outcome;
     * consistencyPct is the share of exposed days lying on the effect's side of the comparison
     * median.
     */
    data class Finding(
        val exposure: Exposure,
        val outcome: Outcome,
        val rawDifference: Double,
        val direction: Direction,
        val exposedDays: Int,
        val comparisonDays: Int,
        val consistencyPct: Int,
        val confidence: Confidence,
        /** Source whose readings were paired with the observations. */
        val sourceId: String,
        /** Days excluded because another recorded exposure confounded them. */
        val excludedConfoundedDays: Int = 0,
        /** Interval around the raw difference, in raw outcome units. */
        val intervalLow: Double? = null,
        val intervalHigh: Double? = null,
        val reproducedAcrossTime: Boolean = false,
        val missingOutcomePct: Int = 0,
        val freshnessDays: Int = 0,
        val recency: Recency = Recency.CURRENT,
        val recentRawDifference: Double? = null,
        val historicalRawDifference: Double? = null,
        /** Earliest outcome day in the recent segment when recent and older effects disagree. */
        val changePointCandidateDay: String? = null,
        /** True only for current or aging findings that recent data still support. */
        val activeEligible: Boolean = true,
    ) {
        val totalDays: Int get() = exposedDays + comparisonDays

        /**
         * Rounds the absolute difference, and PERCENTAGE_POINTS and POINTS both print as points. A
         * zero difference reads as lower because only a positive one is higher. For example,
         * SLEEP_DURATION at -42.6 reads "sleep time was typically 43 min lower".
         */
        fun effectText(): String {
            val magnitude = abs(rawDifference)
            val quality = if (rawDifference > 0) "higher" else "lower"
            val formatted = when (outcome.unit) {
                Unit.MINUTES -> "${magnitude.roundToInt()} min"
                Unit.PERCENTAGE_POINTS -> "${magnitude.roundToInt()} points"
                Unit.POINTS -> "${magnitude.roundToInt()} points"
                Unit.MILLISECONDS -> "${magnitude.roundToInt()} ms"
                Unit.BPM -> "${magnitude.roundToInt()} bpm"
            }
            return "${outcome.label} was typically $formatted $quality"
        }
    }

    /**
     * Quarter scopes select pairs by the outcome day's month, and declaration order breaks ties
     * when summaries are sorted.
     */
    enum class HistoricalScope(val label: String) {
        YEAR_TO_YEAR("year to year"),
        JAN_MAR("Jan–Mar"),
        APR_JUN("Apr–Jun"),
        JUL_SEP("Jul–Sep"),
        OCT_DEC("Oct–Dec"),
    }

    /**
     * A year-anchored recurrence summary. Days are paired on the outcome date
     * and grouped by that date's year. It carries no confidence rating.
     */
    data class HistoricalSummary(
        val exposure: Exposure,
        val outcome: Outcome,
        val scope: HistoricalScope,
        val comparableYears: Int,
        val matchingYears: Int,
        val pairedDays: Int,
        val typicalRawDifference: Double,
        val latestComparableYear: Int,
        val sourceId: String,
    ) {
        /**
         * Builds a Finding only to reuse its wording; effectText reads just the outcome and the
         * raw difference, so the zero counts and the FORMING rating never show.
         */
        fun effectText(): String {
            val finding = Finding(
                exposure = exposure,
                outcome = outcome,
                rawDifference = typicalRawDifference,
                direction = exposure.expectedDirection
                    ?: inferredDirection(outcome, typicalRawDifference),
                exposedDays = 0,
                comparisonDays = 0,
                consistencyPct = 0,
                confidence = Confidence.FORMING,
                sourceId = sourceId,
                activeEligible = false,
            )
            return finding.effectText()
        }
    }

    /**
     * currentExposures and previousExposures hold the exposures logged present today and
     * yesterday, in the order the observations were listed.
     */
    data class State(
        val findings: List<Finding>,
        val currentExposures: Set<Exposure>,
        val previousExposures: Set<Exposure>,
        val sourceId: String?,
        val historicalSummaries: List<HistoricalSummary> = emptyList(),
    ) {
        /**
         * Findings arrive sorted by findingStrength, so this picks the strongest active-eligible
         * finding for an exposure logged today, and falls back to yesterday's exposures only when
         * none fits.
         */
        val relevantFinding: Finding?
            get() = findings.firstOrNull { it.activeEligible && it.exposure in currentExposures }
                ?: findings.firstOrNull { it.activeEligible && it.exposure in previousExposures }

        val relevantTiming: Timing?
            get() = relevantFinding?.let {
                // A finding matched in the yesterday pass cannot have its exposure in today's set,
                // because the first pass would have matched it, so the timing follows the pass
                // that found it.
                if (it.exposure in currentExposures) Timing.TODAY else Timing.PREVIOUS_DAY
            }

        companion object {
            val EMPTY = State(emptyList(), emptySet(), emptySet(), null)
        }
    }

    enum class Timing { TODAY, PREVIOUS_DAY }

    /**
     * Analyse only days from the later of the history start and the epoch
     * start up to today.
     *
     * The source is the active source when given; otherwise it is the source
     * of the latest stored day that is not after today.
     */
    fun analyze(
        days: List<DailyMetric>,
        observations: List<Observation>,
        today: LocalDate,
        historyDays: Long = 3652L,
        activeSourceId: String? = null,
        epochStartDay: String? = null,
    ): State {
        // Example: with historyDays 3652 and an epoch start 200 days ago, the epoch start wins; an
        // unparsable epoch day is ignored and the history start applies.
        val historyStart = today.minusDays(historyDays)
        val epochStart = epochStartDay?.let(::parseDay)
        val sourceStart = maxOf(historyStart, epochStart ?: historyStart)
        // Metrics are matched by base source, so device ids that BodySourceIds.baseSource maps to
        // one value share a history. With no active source and no parsable day up to today, the
        // result is State.EMPTY.
        val source = activeSourceId?.let(BodySourceIds::baseSource)
            ?: days.asSequence().mapNotNull { row -> parseDay(row.day)?.let { it to row } }
                .filter { !it.first.isAfter(today) }
                .maxByOrNull { it.first }
                ?.second?.deviceId?.let(BodySourceIds::baseSource)
            ?: return State.EMPTY
        // Keyed by the raw day string, while outcome lookups use LocalDate.toString(), so only ISO
        // strings are ever found. If two rows share a day, associateBy keeps the last one.
        val sourceDays = days.filter { metric ->
            BodySourceIds.baseSource(metric.deviceId) == source &&
                parseDay(metric.day)?.let { !it.isBefore(sourceStart) && !it.isAfter(today) } == true
        }
            .associateBy { it.day }
        // Observations are windowed by date only, since they carry no source.
        val sourceObservations = observations
            .filter { parseDay(it.day)?.let { day -> !day.isBefore(sourceStart) && !day.isAfter(today) } == true }
        val presentByExposure = sourceObservations
            .groupBy { it.exposure }
            .mapValues { (_, rows) -> rows.groupBy { it.day }.mapValues { (_, row) -> row.any { it.present } } }

        // Comparison days are only days explicitly logged as absent. The 4 exposed and 6
        // comparison floor is checked here on logged days and again in evaluate on days with a
        // usable outcome, which can be fewer.
        val hypotheses = Exposure.entries.mapNotNull { exposure ->
            val primary = sourceObservations
                .filter { it.exposure == exposure }
                .groupBy { it.day }
                .mapValues { (_, rows) -> rows.any { it.present } }
            // Any day on which a confounding exposure was logged present is removed, whether this
            // exposure was present or absent that day; the removed count becomes
            // excludedConfoundedDays.
            val confounded = confoundersFor(exposure)
                .flatMap { other -> presentByExposure[other]?.filterValues { it }?.keys ?: emptySet() }
                .toSet()
            val filtered = primary.filterKeys { it !in confounded }
            if (filtered.count { it.value } < 4 || filtered.count { !it.value } < 6) {
                return@mapNotNull null
            }
            // Every outcome is tried and only the one with the highest findingStrength is kept, so
            // each exposure yields at most one finding, and historical summaries are built only
            // for that outcome.
            val finding = Outcome.entries
                .mapNotNull { outcome ->
                    evaluate(exposure, outcome, filtered, sourceDays, source, primary.size - filtered.size, today)
                }
                .maxByOrNull(::findingStrength) ?: return@mapNotNull null
            finding to historicalSummaries(exposure, finding.outcome, filtered, sourceDays, source)
        }

        val findings = hypotheses.map { it.first }.sortedByDescending(::findingStrength)
        // Ties in year counts fall back to the declaration order of exposure, then of scope.
        val historicalSummaries = hypotheses
            .flatMap { it.second }
            .sortedWith(
                compareByDescending<HistoricalSummary> { it.matchingYears }
                    .thenByDescending { it.comparableYears }
                    .thenBy { it.exposure }
                    .thenBy { it.scope },
            )

        val current = sourceObservations
            .filter { it.day == today.toString() && it.present }
            .mapTo(linkedSetOf(), Observation::exposure)
        val previous = sourceObservations
            .filter { it.day == today.minusDays(1).toString() && it.present }
            .mapTo(linkedSetOf(), Observation::exposure)
        return State(findings, current, previous, source, historicalSummaries)
    }

    private data class HistoricalPair(
        val outcomeDay: LocalDate,
        val present: Boolean,
        val value: Double,
    )

    internal data class ComparableYear(
        val year: Int,
        val rawDifference: Double,
        val pairedDays: Int,
    )

    private fun historicalSummaries(
        exposure: Exposure,
        outcome: Outcome,
        observed: Map<String, Boolean>,
        sourceDays: Map<String, DailyMetric>,
        source: String,
    ): List<HistoricalSummary> {
        /**
         * Each pair is dated by its outcome day, one after the exposure day, so an exposure on a
         * year's last day is grouped with the following year and its first quarter.
         */
        val pairs = observed.mapNotNull { (exposureDay, present) ->
            val date = parseDay(exposureDay)?.plusDays(1) ?: return@mapNotNull null
            val value = outcomeValue(outcome, sourceDays[date.toString()]) ?: return@mapNotNull null
            HistoricalPair(date, present, value)
        }
        if (pairs.isEmpty()) return emptyList()

        /**
         * The whole-year scope keeps recurringSummary's floor of 4 exposed and 6 comparison pairs
         * per year; each quarter uses 3 and 3.
         */
        return buildList {
            recurringSummary(
                exposure, outcome, HistoricalScope.YEAR_TO_YEAR, pairs, source,
            )?.let(::add)
            // The seasonal windows are smaller than whole years, so each year
            // needs fewer exposed and comparison days.
            listOf(
                HistoricalScope.JAN_MAR to 1..3,
                HistoricalScope.APR_JUN to 4..6,
                HistoricalScope.JUL_SEP to 7..9,
                HistoricalScope.OCT_DEC to 10..12,
            ).forEach { (scope, months) ->
                recurringSummary(
                    exposure,
                    outcome,
                    scope,
                    pairs.filter { it.outcomeDay.monthValue in months },
                    source,
                    minimumExposed = 3,
                    minimumControls = 3,
                )?.let(::add)
            }
        }
    }

    private fun recurringSummary(
        exposure: Exposure,
        outcome: Outcome,
        scope: HistoricalScope,
        pairs: List<HistoricalPair>,
        source: String,
        minimumExposed: Int = 4,
        minimumControls: Int = 6,
    ): HistoricalSummary? {
        // A year is comparable only with enough exposed and comparison pairs inside this scope.
        // Its effect is the difference of medians, and pairedDays counts all its pairs.
        val comparableYears = pairs.groupBy { it.outcomeDay.year }
            .mapNotNull { (year, rows) ->
                val exposed = rows.filter(HistoricalPair::present).map(HistoricalPair::value)
                val controls = rows.filterNot(HistoricalPair::present).map(HistoricalPair::value)
                if (exposed.size < minimumExposed || controls.size < minimumControls) return@mapNotNull null
                ComparableYear(year, median(exposed) - median(controls), rows.size)
            }
            .sortedBy { it.year }

        if (comparableYears.size < 2) return null
        // Without an expected direction both directions are tried and the larger group of matching
        // years wins; on a tie maxBy keeps HELPED, the first entry.
        val directions = exposure.expectedDirection?.let { listOf(it) } ?: Direction.entries
        val directionalMatches = directions.map { direction ->
            comparableYears.filter { year ->
                inferredDirection(outcome, year.rawDifference) == direction &&
                    abs(year.rawDifference) >= outcome.minimumDifference
            }
        }.maxBy { it.size }
        // Needs three quarters of the comparable years, rounded up, and at least two: 2 or 3 years
        // need all of them, 4 years need 3, and 5 years need 4.
        val minimumMatches = ceil(comparableYears.size * MIN_RECURRENT_YEAR_FRACTION).toInt().coerceAtLeast(2)
        if (directionalMatches.size < minimumMatches) return null
        // pairedDays and latestComparableYear cover every comparable year, but the typical
        // difference is the median over matching years only.
        return HistoricalSummary(
            exposure = exposure,
            outcome = outcome,
            scope = scope,
            comparableYears = comparableYears.size,
            matchingYears = directionalMatches.size,
            pairedDays = comparableYears.sumOf { it.pairedDays },
            typicalRawDifference = median(directionalMatches.map { it.rawDifference }),
            latestComparableYear = comparableYears.maxOf { it.year },
            sourceId = source,
        )
    }

    /**
     * Returns null unless every gate passes: counts, expected direction, minimum difference,
     * consistency and standardized effect. The later steps only grade confidence and recency.
     */
    private fun evaluate(
        exposure: Exposure,
        outcome: Outcome,
        observed: Map<String, Boolean>,
        sourceDays: Map<String, DailyMetric>,
        source: String,
        excludedConfoundedDays: Int,
        today: LocalDate,
    ): Finding? {
        // Rows are keyed by the exposure day; the outcome is read from the next day.
        val rawPairs = observed.mapNotNull { (exposureDay, present) ->
            val outcomeDate = parseDay(exposureDay)?.plusDays(1) ?: return@mapNotNull null
            // A missing metric row or an out-of-range reading drops the pair, and these drops make
            // up missingOutcomePct.
            val value = outcomeValue(outcome, sourceDays[outcomeDate.toString()]) ?: return@mapNotNull null
            Triple(
                parseDay(exposureDay) ?: return@mapNotNull null,
                present,
                value,
            )
        }
            .sortedBy { it.first }
        // The pairs are sorted by exposure day so that reproducedAcrossTime can split them into
        // earlier and later halves.
        val exposed = rawPairs.filter { it.second }.map { it.third }
        val comparison = rawPairs.filterNot { it.second }.map { it.third }
        if (exposed.size < 4 || comparison.size < 6) return null

        val observedExposureDays = observed.size
        // observed already excludes confounded days, so this is the share of the remaining days
        // without a usable outcome; for example, 20 logged days with 17 pairs gives 15.
        val missingOutcomePct =
            if (observedExposureDays == 0) 100
            else (((observedExposureDays - rawPairs.size).coerceAtLeast(0)) * 100.0 / observedExposureDays).roundToInt()
        val rawDifference = median(exposed) - median(comparison)
        val direction = inferredDirection(outcome, rawDifference)

        // Skip effects that go against the exposure's expected direction.
        val expectedDirection = exposure.expectedDirection
        if (expectedDirection != null && direction != expectedDirection) return null

        // Each outcome has its own minimum difference worth reporting.
        if (abs(rawDifference) < outcome.minimumDifference) return null

        // Negating lower-is-better outcomes makes larger always better, so one comparison rule
        // serves every outcome.
        val improvementExposed = if (outcome.higherIsBetter) exposed else exposed.map(Double::unaryMinus)
        val improvementComparison = if (outcome.higherIsBetter) comparison else comparison.map(Double::unaryMinus)
        val improvementDifference = median(improvementExposed) - median(improvementComparison)
        // Counts exposed days strictly beyond the comparison median on the effect's side, and a
        // day equal to the median does not count. With 4 exposed days, 3 are needed: 2 gives 50
        // and 3 gives 75, against the floor of 65.
        val consistentDays = improvementExposed.count { value ->
            if (improvementDifference >= 0) value > median(improvementComparison)
            else value < median(improvementComparison)
        }
        val consistency = (consistentDays * 100.0 / improvementExposed.size).roundToInt()
        if (consistency < MIN_CONSISTENCY_PCT) return null

        // Flooring the scale at minimumDifference keeps near-constant data from turning a small
        // gap into a large standardized effect. Example: robust variances of 2500 and 3600 give a
        // scale near 55.2 minutes, and a 40-minute gap then scores about 0.72, above 0.45.
        val pooledScale = maxOf(
            sqrt((robustVariance(exposed) + robustVariance(comparison)) / 2.0),
            outcome.minimumDifference,
        )
        if (abs(rawDifference) / pooledScale < MIN_STANDARDIZED_EFFECT) return null

        // Normal interval using robust scatter, widened for the several outcomes tested.
        val standardError = sqrt(robustVariance(exposed) / exposed.size + robustVariance(comparison) / comparison.size)
        val zMultiplier = MULTIPLE_OUTCOME_Z
        val interval = rawDifference - zMultiplier * standardError to
            rawDifference + zMultiplier * standardError

        val reproduced = reproducedAcrossTime(rawPairs, rawDifference)
        // evaluate yields only MODERATE or STRONG. STRONG needs 12 exposed and 18 comparison days,
        // 70 percent consistency, 1.5 times the minimum difference, an interval clear of zero, and
        // agreement from both time halves.
        val confidence = if (
            exposed.size >= 12 && comparison.size >= 18 && consistency >= 70 &&
            abs(rawDifference) >= outcome.minimumDifference * 1.5 &&
            (interval.first > 0 || interval.second < 0) && reproduced
        ) Confidence.STRONG else Confidence.MODERATE

        val latestExposureDay = rawPairs.maxOf { it.first }
        // Freshness counts the days from the latest paired outcome day, exposed or not, to today;
        // a latest exposure day 10 days back gives 9.
        val freshness = ChronoUnit.DAYS.between(latestExposureDay.plusDays(1), today).toInt().coerceAtLeast(0)
        // The windows use outcome days. Recent covers the last 90 days including today, aging
        // covers the last 120, and historical covers everything older than the recent window, so
        // recent and historical split the rows without overlap.
        val recentRows = rawPairs.filter { !it.first.plusDays(1).isBefore(today.minusDays(RECENT_WINDOW_DAYS - 1)) }
        val agingRows = rawPairs.filter { !it.first.plusDays(1).isBefore(today.minusDays((MAX_ACTIVE_FRESHNESS_DAYS - 1).toLong())) }
        val historicalRows = rawPairs.filter { it.first.plusDays(1).isBefore(today.minusDays(RECENT_WINDOW_DAYS - 1)) }
        // Each window's effect needs 4 exposed and 6 comparison days inside that window, otherwise
        // it is null.
        val recentEffect = comparableEffect(recentRows)
        val agingEffect = comparableEffect(agingRows)
        val historicalEffect = comparableEffect(historicalRows)
        val recentActiveDirectionViolated = recentEffect?.let {
            !expectedDirection(exposure, outcome, it)
        } ?: false
        // A historical effect of at least the minimum difference, paired with a recent one under
        // half of it, counts as weakening even when the signs agree.
        val materiallyWeakens = historicalEffect?.let { historical ->
            recentEffect != null && abs(historical) >= outcome.minimumDifference &&
                abs(recentEffect) < outcome.minimumDifference * RECENT_EFFECT_RETENTION
        } ?: false
        // Opposite signs, a zero effect or weakening make the finding unstable, while a missing
        // side leaves it stable.
        val recencyStable = historicalEffect == null || recentEffect == null ||
            (recentEffect * historicalEffect > 0 && !materiallyWeakens)
        val unstable = !recencyStable || recentActiveDirectionViolated
        // Example: a stable finding whose newest outcome day is 45 days back and that has enough
        // days in the 120-day window is AGING; without enough days there it is HISTORICAL
        // regardless of freshness.
        val recency = when {
            unstable -> Recency.UNSTABLE
            agingEffect == null -> Recency.HISTORICAL
            freshness <= CURRENT_DAYS -> Recency.CURRENT
            freshness <= MAX_ACTIVE_FRESHNESS_DAYS -> Recency.AGING
            else -> Recency.HISTORICAL
        }
        // Active use also needs the 120-day effect to keep the expected direction, which always
        // holds for exposures without one, and to reach half the minimum difference, for example
        // 15 minutes for sleep time.
        val activeDirectionSupported = agingEffect
            ?.let { expectedDirection(exposure, outcome, it) }
            ?: false
        val activeMagnitude = agingEffect?.let { abs(it) >= outcome.minimumDifference * 0.5 } ?: false
        val activeEligible = recency in setOf(Recency.CURRENT, Recency.AGING) &&
            activeDirectionSupported && activeMagnitude && !recentActiveDirectionViolated && recencyStable

        // recentRows is in exposure-day order, so the row found is its first row, and the
        // candidate is that row's outcome day.
        val changePointDay = if (!recencyStable) {
            // Earliest outcome date in the recent segment.
            recentRows.firstOrNull { row ->
                recentRows.all { laterRow -> row.first.plusDays(1) <= laterRow.first.plusDays(1) }
            }?.first?.plusDays(1)?.toString()
        } else {
            null
        }

        return Finding(
            exposure, outcome, rawDifference, direction, exposed.size, comparison.size, consistency,
            confidence, source, excludedConfoundedDays, interval.first, interval.second,
            reproduced, missingOutcomePct, freshness, recency, recentEffect, historicalEffect,
            changePointDay, activeEligible,
        )
    }

    /**
     * Shared by the recent, aging and historical windows, with the same 4 exposed and 6 comparison
     * floor used for the whole history.
     */
    private fun comparableEffect(rows: List<Triple<LocalDate, Boolean, Double>>): Double? {
        val exposed = rows.filter { it.second }.map { it.third }
        val comparison = rows.filterNot { it.second }.map { it.third }
        if (exposed.size < MIN_EXPOSED_DAYS || comparison.size < MIN_COMPARISON_DAYS) return null
        return median(exposed) - median(comparison)
    }

    /**
     * An exposure without an expected direction accepts either sign.
     */
    private fun expectedDirection(exposure: Exposure, outcome: Outcome, rawDifference: Double): Boolean {
        val expected = exposure.expectedDirection ?: return true
        return inferredDirection(outcome, rawDifference) == expected
    }

    /**
     * Example: RESTING_HR at +3 bpm becomes -3 and reads HURT, and a zero difference reads HELPED.
     */
    private fun inferredDirection(outcome: Outcome, rawDifference: Double): Direction {
        val betterDifference = if (outcome.higherIsBetter) rawDifference else -rawDifference
        return if (betterDifference >= 0) Direction.HELPED else Direction.HURT
    }

    /**
     * True when both halves of the timeline show an effect with the same sign
     * as the full effect. Halves with too few observations count as not reproduced.
     */
    private fun reproducedAcrossTime(rows: List<Triple<LocalDate, Boolean, Double>>, fullEffect: Double): Boolean {
        // The halves are split by row count, not by calendar midpoint, and with an odd count the
        // later half gets the extra row. Sixteen rows is the least that lets each half reach 4
        // exposed and 4 comparison days.
        if (rows.size < 16 || fullEffect == 0.0) return false
        val split = rows.size / 2
        val earlyEffect = reproducedAcrossTimeEffect(rows.take(split)) ?: return false
        val lateEffect = reproducedAcrossTimeEffect(rows.drop(split)) ?: return false
        return earlyEffect * fullEffect > 0 && lateEffect * fullEffect > 0
    }

    private fun reproducedAcrossTimeEffect(rows: List<Triple<LocalDate, Boolean, Double>>): Double? {
        val exposed = rows.filter { it.second }.map { it.third }
        val comparison = rows.filterNot { it.second }.map { it.third }
        if (exposed.size < 4 || comparison.size < 4) return null
        return median(exposed) - median(comparison)
    }

    /** Exposures whose logged days are excluded when judging the given exposure. */
    private fun confoundersFor(exposure: Exposure): Set<Exposure> = when (exposure) {
        // Late caffeine and late workout each exclude their six listed exposures. Any other
        // exposure excludes every exposure except itself and GOOD_HYDRATION, so GOOD_HYDRATION
        // excludes all the others.
        Exposure.LATE_CAFFEINE -> setOf(
            Exposure.ALCOHOL,
            Exposure.LATE_MEAL,
            Exposure.HEAVY_MEAL,
            Exposure.HIGH_STRESS,
            Exposure.HARD_SESSION,
            Exposure.LATE_WORKOUT,
        )
        Exposure.LATE_WORKOUT -> setOf(
            Exposure.LATE_CAFFEINE,
            Exposure.ALCOHOL,
            Exposure.LATE_MEAL,
            Exposure.HEAVY_MEAL,
            Exposure.HIGH_STRESS,
            Exposure.UNDER_FUELED,
        )
        else -> Exposure.entries.toSet() - exposure - Exposure.GOOD_HYDRATION
    }

    private fun outcomeValue(outcome: Outcome, row: DailyMetric?): Double? {
        if (row == null) return null
        return when (outcome) {
            Outcome.SLEEP_DURATION -> row.totalSleepMin.validPositive()
            // Values up to 1.0 are read as ratios and scaled, so 0.88 becomes 88, and the result
            // must lie between 40 and 100.
            Outcome.SLEEP_EFFICIENCY -> row.efficiency
                ?.takeIf { it.isFinite() }
                ?.let { if (it <= 1.0) it * 100.0 else it }
                ?.takeIf { it in 40.0..100.0 }
            Outcome.REM_SHARE -> stageShare(row.remMin, row.totalSleepMin)
            Outcome.DEEP_SHARE -> stageShare(row.deepMin, row.totalSleepMin)
            Outcome.RECOVERY -> row.recovery?.takeIf { it.isFinite() && it in 0.0..100.0 }
            Outcome.HRV -> row.avgHrv.validPositive()
            // Readings outside 30 to 220 bpm are dropped.
            Outcome.RESTING_HR -> row.restingHr?.toDouble()?.takeIf { it in 30.0..220.0 }
        }
    }

    /**
     * Example: 90 REM minutes out of 450 total gives 20, and shares above 70 are rejected.
     */
    private fun stageShare(stage: Double?, total: Double?): Double? {
        val stageMinutes = stage?.takeIf { it.isFinite() && it >= 0.0 } ?: return null
        val totalMinutes = total.validPositive() ?: return null
        return (stageMinutes * 100.0 / totalMinutes).takeIf { it in 0.0..70.0 }
    }

    /**
     * Example: a 45-minute sleep drop against a 30-minute minimum gives 1.5; times 0.75
     * consistency and sqrt(9) exposed days, that is 3.375. The score ranks outcomes inside analyze
     * and orders the findings.
     */
    private fun findingStrength(finding: Finding): Double =
        abs(finding.rawDifference) / finding.outcome.minimumDifference *
            (finding.consistencyPct / 100.0) * sqrt(finding.exposedDays.toDouble())

    /**
     * Callers pass non-empty lists, and an even count averages the two middle values.
     */
    private fun median(values: List<Double>): Double {
        val sortedValues = values.sorted()
        val middle = sortedValues.size / 2
        return if (sortedValues.size % 2 == 0) (sortedValues[middle - 1] + sortedValues[middle]) / 2.0 else sortedValues[middle]
    }

    /** Squared normal-equivalent median absolute deviation. */
    private fun robustVariance(values: List<Double>): Double {
        // Example: for 1, 2, 3, 4, 10 the median is 3 and the deviations have median 1, so the
        // variance is 1.4826 squared, about 2.2.
        val center = median(values)
        val mad = median(values.map { abs(it - center) }) * 1.4826
        return mad * mad
    }

    private fun Double?.validPositive(): Double? = this?.takeIf { it.isFinite() && it > 0.0 }

    /**
     * Accepts ISO yyyy-MM-dd text and returns null for anything else instead of throwing.
     */
    internal fun parseDay(value: String): LocalDate? = runCatching { LocalDate.parse(value) }.getOrNull()

    private const val MIN_EXPOSED_DAYS = 4
    private const val MIN_COMPARISON_DAYS = 6
    /**
     * The share of exposed days that must sit on the effect's side of the comparison median.
     */
    private const val MIN_CONSISTENCY_PCT = 65
    private const val MIN_STANDARDIZED_EFFECT = 0.45
    private const val MULTIPLE_OUTCOME_Z = 2.7
    /**
     * CURRENT_DAYS and MAX_ACTIVE_FRESHNESS_DAYS bound freshness for CURRENT and AGING, and
     * MAX_ACTIVE_FRESHNESS_DAYS also sets the length of the aging window.
     */
    private const val CURRENT_DAYS = 30
    private const val MAX_ACTIVE_FRESHNESS_DAYS = 120
    private const val RECENT_WINDOW_DAYS = 90L
    private const val MIN_PERIOD_EXPOSED_DAYS = 3
    private const val MIN_PERIOD_COMPARISON_DAYS = 3
    private const val RECENT_EFFECT_RETENTION = 0.5
    private const val MIN_RECURRENT_YEARS = 2
    /**
     * The fraction of comparable years that must match, rounded up in recurringSummary.
     */
    private const val MIN_RECURRENT_YEAR_FRACTION = 0.75
}
