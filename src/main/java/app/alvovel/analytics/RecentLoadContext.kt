package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import java.time.LocalDate
import kotlin.math.sqrt

/**
 * Local recent-load context built from daily Strain: an acute (7-day) to
 * chronic (28-day) mean ratio, gated by per-window coverage, plus a
 * monotony / low-variety qualifier for the acute window.
 *
 * The windows are anchored on a calendar day and count that day inclusively.
 */
object RecentLoadContext {
    /** Inclusive calendar days, anchor included, for the 7-day acute window. */
    const val acuteWindowDays: Long = 7
    /** Inclusive calendar days, anchor included, for the 28-day chronic window. */
    const val chronicWindowDays: Long = 28
    /** Minimum non-null daily Strain days in the acute window (out of 7). */
    const val minAcuteCoverage: Int = 5
    /** Minimum non-null daily Strain days in the chronic window (out of 28). */
    const val minChronicCoverage: Int = 14

    data class Summary(
        val ratio: Double,
        val acuteMean: Double,
        val chronicMean: Double,
        val acuteMeasuredDays: Int,
        val chronicMeasuredDays: Int,
        /** Acute-window mean / sample SD; null when SD is at or below 0.1. */
        val monotony: Double?,
        val lowVariety: Boolean
    )

    /**
     * Gated summary of the local Strain-based acute:chronic ratio, or null
     * when either window misses its coverage threshold. Chronic mean must be
     * > 0 for a ratio to be emitted.
     *
     * @param days daily metrics to read Strain from.
     * @param anchorDay `yyyy-MM-dd` of the window anchor; null or unparseable
     *   means "latest available day".
     * @param overrides day → strain, replacing the day's own Strain and adding
     *   days absent from [days].
     */
    fun evaluate(
        days: List<DailyMetric>,
        anchorDay: String? = null,
        overrides: Map<String, Double> = emptyMap()
    ): Summary? {
        val byDay = linkedMapOf<String, Triple<String, LocalDate, Double>>()
        for (day in days) {
            // Unparseable dates and non-finite or negative Strain are skipped; a later duplicate
            // day replaces the earlier one.
            val date = runCatching { LocalDate.parse(day.day) }.getOrNull() ?: continue
            val strain = (overrides[day.day] ?: day.strain)
                ?.takeIf { it.isFinite() && it >= 0.0 } ?: continue
            byDay[day.day] = Triple(day.day, date, strain)
        }
        // Overrides may name dates absent from the input, so they are overlaid too.
        for ((day, strainValue) in overrides) {
            val date = runCatching { LocalDate.parse(day) }.getOrNull() ?: continue
            if (!strainValue.isFinite() || strainValue < 0.0) continue
            // Applied after the day loop, so a valid override always wins over the day's own
            // Strain, including days absent from the input.
            byDay[day] = Triple(day, date, strainValue)
        }

        /**
         * An explicit anchor may fall on a day with no data; the windows still count back from it.
         */
        val anchor = anchorDay
            ?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: byDay.values.maxOfOrNull { it.second }
            ?: return null

        val acuteSince = anchor.minusDays(acuteWindowDays - 1)
        val chronicSince = anchor.minusDays(chronicWindowDays - 1)
        /**
         * Days after the anchor are dropped, so a past anchor ignores later data; the acute days
         * are always a subset of the chronic days.
         */
        val window = byDay.values.filter { !it.second.isAfter(anchor) }
        val acute = window.filter { !it.second.isBefore(acuteSince) }.map { it.third }
        val chronic = window.filter { !it.second.isBefore(chronicSince) }.map { it.third }

        if (acute.size < minAcuteCoverage || chronic.size < minChronicCoverage) return null

        val acuteMean = acute.average()
        val chronicMean = chronic.average()
        /**
         * A zero chronic mean would divide by zero, so no ratio is emitted.
         */
        if (chronicMean <= 0.0) return null

        val sd = if (acute.size > 1) {
            val ssq = acute.sumOf { (it - acuteMean) * (it - acuteMean) }
            sqrt(ssq / (acute.size - 1))
        } else null
        /**
         * Monotony is left null when SD is at or below 0.1, so near-constant loads never divide by
         * a tiny SD; for example acute values 10, 10, 10, 10, 10.05 would otherwise give a huge
         * ratio.
         */
        val monotony = sd?.takeIf { it > 0.1 }?.let { acuteMean / it }
        /**
         * Low variety is true for near-zero SD or monotony at least 3, such as mean 6 with SD 2;
         * it is false with a single acute day.
         */
        val lowVariety = sd != null &&
            (sd <= 0.1 || (monotony ?: 0.0) >= 3.0)

        return Summary(
            ratio = acuteMean / chronicMean,
            acuteMean = acuteMean,
            chronicMean = chronicMean,
            acuteMeasuredDays = acute.size,
            chronicMeasuredDays = chronic.size,
            monotony = monotony,
            lowVariety = lowVariety
        )
    }
}
