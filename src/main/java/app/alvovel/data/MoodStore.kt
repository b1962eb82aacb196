/*
 * Reads and writes one integer mood per day as a metric-series row.
 */
package app.alvovel.data

import java.time.LocalDate

/** The day's mood answer, stored as a metric-series row beside the morning check-in. */
class MoodStore(private val repo: WhoopRepository) {
    /**
     * Null when the day has no row; a stored value is truncated to Int.
     */
    suspend fun mood(day: String): Int? =
        repo.metricSeries(SOURCE_ID, KEY, day, day).firstOrNull()?.value?.toInt()

    suspend fun setMood(day: String, mood: Int) {
        repo.upsertMetricSeries(listOf(MetricSeriesRow(SOURCE_ID, day, KEY, mood.toDouble())))
    }

    /**
     * todayKey yields yyyy-MM-dd, the day format the stored rows use.
     */
    companion object {
        private const val SOURCE_ID = "alvovel-checkin"
        private const val KEY = "mood"

        /** The calendar date in the device's zone. */
        fun todayKey(): String = LocalDate.now().toString()
    }
}
