/*
 * Normalizes a Samsung Health batch with SamsungHealthCanonicalMapper, writes the result under the
 * "samsung-health" device id, and reports counts per row kind. Raw heart-rate samples and events
 * go through insert. Daily, sleep, metric, activity and workout rows go through upserts, and daily
 * and activity rows for days already stored are first merged by the WhoopRepository coalesce
 * helpers.
 */
package app.alvovel.ingest

import app.alvovel.data.ImportSummary
import app.alvovel.data.StreamBatch
import app.alvovel.data.WhoopRepository
import java.time.ZoneId

/** Persists normalized Samsung Health data under the "samsung-health" device, merging with existing rows. */
object SamsungHealthCanonicalImporter {
    suspend fun persist(
        repo: WhoopRepository,
        batch: SamsungHealthBatch,
        zone: ZoneId = ZoneId.systemDefault(),
    ): ImportSummary {
        // An empty batch returns before any repository call, so no device row is created and the
        // counts stay empty.
        if (batch.isEmpty) {
            return ImportSummary("Samsung Health", emptyMap(), message = "No Samsung Health data found to import.")
        }
        // Stored skin temperatures for this device, keyed by day, are passed to the mapper;
        // associate keeps the last value for a repeated day.
        val skinTemps = repo.metricSeries("samsung-health", "samsung_skin_temp_abs_c", "0000-01-01", "9999-12-31")
            .associate { it.day to it.value }
        val normalized = SamsungHealthCanonicalMapper.normalize(batch, skinTemps, zone)
        repo.upsertDevice("samsung-health", name = "Samsung Health")
        val insertCounts = repo.insert(
            StreamBatch(hr = normalized.hr, events = normalized.rawEvents),
            deviceId = "samsung-health",
        )

        if (normalized.daily.isNotEmpty()) {
            // Only days that already have a stored row are coalesced; new days are written as
            // mapped.
            val existing = repo.days("samsung-health").associateBy { it.day }
            repo.upsertDailyMetrics(
                normalized.daily.map { row -> existing[row.day]?.let { WhoopRepository.coalesceDaily(row, it) } ?: row },
            )
        }
        if (normalized.sleeps.isNotEmpty()) repo.upsertSleepSessions(normalized.sleeps)
        if (normalized.metrics.isNotEmpty()) repo.upsertMetricSeries(normalized.metrics)
        if (normalized.activity.isNotEmpty()) {
            val from = normalized.activity.minOf { it.day }
            val to = normalized.activity.maxOf { it.day }
            val existing = repo.appleDaily("samsung-health", from, to).associateBy { it.day }
            repo.upsertAppleDaily(
                normalized.activity.map { row -> existing[row.day]?.let { WhoopRepository.coalesceAppleDaily(row, it) } ?: row },
            )
        }
        if (normalized.workouts.isNotEmpty()) repo.upsertWorkouts(normalized.workouts)

        // The hrSample and rawRecord counts come from insert's result, while the others are sizes
        // of the normalized lists, and zero counts are omitted; 120 heart-rate samples plus 3
        // daily rows give a message total of 123.
        val rows = buildMap {
            if (insertCounts.hr > 0) put("hrSample", insertCounts.hr)
            if (insertCounts.events > 0) put("rawRecord", insertCounts.events)
            if (normalized.daily.isNotEmpty()) put("dailyMetric", normalized.daily.size)
            if (normalized.sleeps.isNotEmpty()) put("sleepSession", normalized.sleeps.size)
            if (normalized.metrics.isNotEmpty()) put("metricSeries", normalized.metrics.size)
            if (normalized.activity.isNotEmpty()) put("activity", normalized.activity.size)
            if (normalized.workouts.isNotEmpty()) put("workout", normalized.workouts.size)
        }
        // Sleep and workout days are not part of the reported range; with no daily or activity
        // rows, both ends are null.
        val dates = normalized.daily.map { it.day } + normalized.activity.map { it.day }
        return ImportSummary(
            source = "Samsung Health",
            counts = rows,
            startDay = dates.sorted().firstOrNull(),
            endDay = dates.sorted().lastOrNull(),
            message = "Imported ${rows.values.sum()} Samsung Health rows with source-isolated provenance.",
        )
    }
}
