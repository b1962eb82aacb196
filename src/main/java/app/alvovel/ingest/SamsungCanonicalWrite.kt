package app.alvovel.ingest

import app.alvovel.data.AppleDaily
import app.alvovel.data.DailyMetric
import app.alvovel.data.EventEntry
import app.alvovel.data.HrRow
import app.alvovel.data.MetricSeriesRow
import app.alvovel.data.SleepSession
import app.alvovel.data.WorkoutRow

/** Every canonical table affected by one Samsung Health import. */
data class SamsungCanonicalWrite(
    val hr: List<HrRow>,
    val rawEvents: List<EventEntry>,
    val daily: List<DailyMetric>,
    val sleeps: List<SleepSession>,
    val metrics: List<MetricSeriesRow>,
    val activity: List<AppleDaily>,
    val workouts: List<WorkoutRow>,
)
