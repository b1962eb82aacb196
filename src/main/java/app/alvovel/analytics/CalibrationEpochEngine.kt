/*
 * Splits body-metric history into calibration epochs, one for each distinct pair of event day and
 * base source. Each epoch runs until the next event for the same base source, or through asOfDay
 * if there is none. For each epoch it gathers that source's days in range and merges records that
 * share a date. It keeps days with a comparable signal, then measures coverage, an
 * autocorrelation-adjusted sample size and a robust stability score. Those figures pick a maturity
 * level and its message, and the helpers share no state with evaluate.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import java.time.LocalDate
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

object CalibrationEpochEngine {
    fun evaluate(
        days: List<DailyMetric>,
        events: List<CalibrationEpochEvent>,
        asOfDay: LocalDate,
        repeatedExposureCounts: Map<String, Int> = emptyMap(),
    ): List<CalibrationEpoch> {
        // Events whose day fails to parse or falls after asOfDay are dropped. sortedBy is stable,
        // so when two events share a day and base source, distinctBy keeps the one listed first in
        // the input.
        val sortedEvents = events
            .mapNotNull { event -> parseDay(event.day)?.let { day -> day to event } }
            .filter { (day, _) -> !day.isAfter(asOfDay) }
            .sortedBy { (day, _) -> day }
            .distinctBy { (day, event) -> day to BodySourceIds.baseSource(event.sourceId) }
        if (sortedEvents.isEmpty()) return emptyList()
        return sortedEvents.mapIndexed { index, (start, event) ->
            val sourceId = BodySourceIds.baseSource(event.sourceId)
            // The epoch is closed only by a later event for the same base source. Events for other
            // sources leave it open.
            val next = sortedEvents.drop(index + 1)
                .firstOrNull { (_, e) -> BodySourceIds.baseSource(e.sourceId) == sourceId }?.first
            // Keeps days from start through asOfDay, before next, whose device maps to this base
            // source. Records on one date are merged before the signal check, so each date counts
            // once.
            val sourceDays = days
                .mapNotNull { day -> parseDay(day.day)?.let { date -> date to day } }
                .filter { (date, metric) ->
                    !date.isBefore(start) &&
                        !date.isAfter(asOfDay) &&
                        (next == null || date.isBefore(next)) &&
                        BodySourceIds.baseSource(metric.deviceId) == sourceId
                }
                .groupBy({ it.first }, { it.second })
                .toSortedMap()
                .values
                .map { mergeForCoverage(it) }
                .filter { hasComparableBodySignal(it) }
            // Counts calendar days from start up to next, exclusive, or through asOfDay inclusive.
            // Example: start on the 1st, asOfDay the 10th, no next gives 10 days; with 7 valid
            // days, missingness is round(300 / 10) = 30.
            val expectedDays = (minOf(
                asOfDay.plusDays(1),
                next ?: asOfDay.plusDays(1),
            ).toEpochDay() - start.toEpochDay()).coerceAtLeast(0).toInt()
            val validDays = sourceDays.size
            val missingnessPct = if (expectedDays == 0) {
                100
            } else {
                (((expectedDays - validDays).coerceAtLeast(0) * 100.0) / expectedDays)
                    .roundToInt()
            }
            // Takes one value per day: HRV, or resting heart rate when HRV is absent. Days with
            // neither are skipped.
            val effectiveDays = effectiveSampleSize(
                sourceDays.mapNotNull { day -> day.avgHrv ?: day.restingHr?.toDouble() },
            )
            val stability = stabilityPct(sourceDays)
            // Exposure counts are keyed by the same id this epoch receives below.
            val repeatedExposures = repeatedExposureCounts[epochId(sourceId, start)] ?: 0
            val maturity = maturity(
                validDays = validDays,
                effectiveDays = effectiveDays,
                missingnessPct = missingnessPct,
                stabilityPct = stability,
                repeatedExposureCount = repeatedExposures,
                isCurrent = next == null,
                reason = event.reason,
            )
            CalibrationEpoch(
                id = epochId(sourceId, start),
                sourceId = sourceId,
                startDay = start.toString(),
                endDayExclusive = next?.toString(),
                reason = event.reason,
                maturity = maturity,
                validDays = validDays,
                effectiveDays = effectiveDays,
                missingnessPct = missingnessPct.coerceIn(0, 100),
                stabilityPct = stability,
                repeatedExposureCount = repeatedExposures,
                message = maturityMessage(maturity, effectiveDays, missingnessPct),
            )
        }
    }

    fun epochId(sourceId: String, startDay: LocalDate): String =
        "${BodySourceIds.baseSource(sourceId)}@$startDay"

    /**
     * The first matching branch wins, so order matters. A current epoch not opened by initial
     * connection and under 7 effective days is RECALIBRATING rather than FORMING. Example: 25
     * effective days, stability 60, 10% missing and 3 exposures gives PERSONAL, because exposures
     * are under 6.
     */
    private fun maturity(
        validDays: Int,
        effectiveDays: Double,
        missingnessPct: Int,
        stabilityPct: Int,
        repeatedExposureCount: Int,
        isCurrent: Boolean,
        reason: CalibrationEpochReason,
    ): CalibrationMaturity = when {
        validDays == 0 -> CalibrationMaturity.CONNECTING
        isCurrent && reason != CalibrationEpochReason.INITIAL_CONNECTION && effectiveDays < 7.0 ->
            CalibrationMaturity.RECALIBRATING
        effectiveDays < 7.0 || missingnessPct > 50 -> CalibrationMaturity.FORMING
        effectiveDays < 21.0 || stabilityPct < 45 -> CalibrationMaturity.USABLE
        effectiveDays < 35.0 || repeatedExposureCount < 6 || missingnessPct > 25 ->
            CalibrationMaturity.PERSONAL
        else -> CalibrationMaturity.MATURE
    }

    private fun maturityMessage(
        maturity: CalibrationMaturity,
        effectiveDays: Double,
        missingnessPct: Int,
    ): String {
        val base = when (maturity) {
            CalibrationMaturity.CONNECTING -> "Waiting for comparable measurements from this source."
            CalibrationMaturity.FORMING -> "Baseline forming from ${effectiveDays.format1()} effective days."
            CalibrationMaturity.USABLE -> "Usable same-source baseline; personal response learning is still forming."
            CalibrationMaturity.PERSONAL -> "Personal trends are available with uncertainty shown."
            CalibrationMaturity.MATURE -> "Mature same-source lane with repeated response evidence."
            CalibrationMaturity.RECALIBRATING -> "A changed source or model regime is forming a separate baseline."
        }
        // The missingness note is appended only above 25%.
        return if (missingnessPct > 25) "$base Missingness is $missingnessPct%." else base
    }

    private fun Double.format1(): String = "%.1f".format(Locale.US, this)

    /**
     * Shrinks the count by lag-1 autocorrelation as n(1 − ρ) / (1 + ρ), with ρ clamped to ±0.8 and
     * the result clamped to 1..n. Example: n = 10 and ρ = 0.5 give 10 · 0.5 / 1.5 ≈ 3.33. With
     * fewer than three values or zero variance, the raw count is returned.
     */
    private fun effectiveSampleSize(values: List<Double>): Double {
        if (values.isEmpty()) return 0.0
        if (values.size < 3) return values.size.toDouble()
        val mean = values.average()
        val variance = values.sumOf { (it - mean) * (it - mean) }
        if (variance <= 0.0) return values.size.toDouble()
        val lag1 = (1 until values.size).sumOf { (values[it] - mean) * (values[it - 1] - mean) }
        val rho = (lag1 / variance).coerceIn(-0.8, 0.8)
        return ((values.size * (1.0 - rho)) / (1.0 + rho)).coerceIn(1.0, values.size.toDouble())
    }

    /**
     * Scores HRV and resting heart rate separately, using only their positive values, and averages
     * the signals that have at least three values. If neither qualifies, it returns 0. Example:
     * median 50 and MAD 5 give 100 − 5 · 148.26 / 50 ≈ 85.2.
     */
    private fun stabilityPct(days: List<DailyMetric>): Int {
        val values = listOf(
            days.mapNotNull { it.avgHrv }.filter { it > 0.0 },
            days.mapNotNull { it.restingHr?.toDouble() }.filter { it > 0.0 },
        ).mapNotNull { signal ->
            if (signal.size < 3) return@mapNotNull null
            val median = median(signal)
            val mad = median(signal.map { abs(it - median) })
            if (median == 0.0) return@mapNotNull null
            // Robust coefficient of variation (scaled MAD / |median|) mapped onto 0..100
            (100.0 - mad * 148.26 / abs(median)).coerceIn(0.0, 100.0)
        }
        return if (values.isEmpty()) 0 else values.average().roundToInt()
    }

    /**
     * groupBy never yields an empty group, so reduce has input. For each listed field, the first
     * non-null value in input order wins. All other fields keep the first record's values.
     */
    private fun mergeForCoverage(list: List<DailyMetric>): DailyMetric = list.reduce { a, b ->
        a.copy(
            totalSleepMin = a.totalSleepMin ?: b.totalSleepMin,
            restingHr = a.restingHr ?: b.restingHr,
            avgHrv = a.avgHrv ?: b.avgHrv,
            recovery = a.recovery ?: b.recovery,
            strain = a.strain ?: b.strain,
            respRateBpm = a.respRateBpm ?: b.respRateBpm,
            skinTempDevC = a.skinTempDevC ?: b.skinTempDevC,
            spo2Pct = a.spo2Pct ?: b.spo2Pct,
        )
    }

    /**
     * A day counts with sleep, with strain, or with both HRV and resting heart rate. HRV or
     * resting heart rate alone is not enough.
     */
    private fun hasComparableBodySignal(metric: DailyMetric): Boolean =
        metric.totalSleepMin != null ||
            (metric.avgHrv != null && metric.restingHr != null) ||
            metric.strain != null
}
