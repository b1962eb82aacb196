/*
 * Small helpers for day parsing and robust statistics: parseDay returns null for malformed ISO
 * dates, and robustVariance squares a MAD-based sigma computed through median.
 */
package app.alvovel.analytics

import java.time.LocalDate
import kotlin.math.abs

internal fun parseDay(value: String): LocalDate? =
    runCatching { LocalDate.parse(value) }.getOrNull()

internal fun median(values: List<Double>): Double {
    val sorted = values.sorted(); if (sorted.isEmpty()) return Double.NaN
    val m = sorted.size / 2
    return if (sorted.size % 2 == 0) (sorted[m - 1] + sorted[m]) / 2.0 else sorted[m]
}

// 1.4826 · MAD estimates normal-distribution standard deviation robustly.
internal fun robustVariance(values: List<Double>): Double {
    // An empty list would otherwise get NaN from median, so fewer than two values give zero.
    if (values.size < 2) return 0.0
    val center = median(values)
    val madValue = median(values.map { abs(it - center) })
    val sigma = madValue * 1.4826
    return sigma * sigma
}
