/*
 * Turns dated values into a daily series with gaps kept as nulls.
 */
package app.alvovel.analytics

import java.time.LocalDate

object VitalBands {
    /**
     * One entry per calendar day from the first given day up to the day before [endDay], null
     * where a day has no value, so gaps count as missing nights when folded.
     */
    fun calendarSeries(values: List<Pair<String, Double?>>, endDay: String): List<Double?> {
        // Days that do not parse are dropped, and a repeated day keeps its last value.
        val byDay = values.mapNotNull { (day, v) ->
            runCatching { LocalDate.parse(day) }.getOrNull()?.let { it to v }
        }.toMap()
        val end = runCatching { LocalDate.parse(endDay) }.getOrNull() ?: return emptyList()
        val start = byDay.keys.minOrNull() ?: return emptyList()
        val out = ArrayList<Double?>()
        var d = start
        // endDay is excluded: values on the first and third days give [first, null, third], and an
        // endDay at or before the first day gives an empty list.
        while (d < end) {
            out += byDay[d]
            d = d.plusDays(1)
        }
        return out
    }
}
