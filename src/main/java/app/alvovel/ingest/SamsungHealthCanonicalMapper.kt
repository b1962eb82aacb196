/*
 * Turns one batch of Samsung Health records into canonical rows: heart-rate samples, raw events,
 * daily metrics, sleep sessions, metric series, activity rows and workouts. normalize first picks
 * one sleep per wake day. It then fills per-day DayBuilder accumulators in a set order: daily
 * metrics, then the chosen sleeps, then skin temperature baselines, then workout counts. Later
 * steps overwrite or fall back to earlier values. Each builder yields a DailyMetric when any sleep
 * or vital field is set, and an AppleDaily when any activity field is set. Values outside fixed
 * plausibility ranges become null instead of failing the batch.
 */
package app.alvovel.ingest

import app.alvovel.data.AppleDaily
import app.alvovel.data.DailyMetric
import app.alvovel.data.EventEntry
import app.alvovel.data.HrRow
import app.alvovel.data.MetricSeriesRow
import app.alvovel.data.SleepSession
import app.alvovel.data.WorkoutRow
import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import kotlin.math.roundToInt

object SamsungHealthCanonicalMapper {
    fun normalize(
        batch: SamsungHealthBatch,
        existingAbsoluteTemperature: Map<String, Double> = emptyMap(),
        zone: ZoneId = ZoneId.systemDefault(),
    ): SamsungCanonicalWrite {
        // Sleeps with zero or negative length are dropped here, so sleepTotals later always sees a
        // positive session length.
        val sleeps = batch.sleeps.filter { it.endTs > it.startTs }
        // One sleep per wake day: the one with the most detailed stages, then the longest.
        val selectedSleeps = sleeps
            .groupBy { wakeDay(it.endTs, zone) }
            .mapValues { (_, candidates) ->
                candidates.maxWith(compareBy<SamsungSleepRecord> { detailedStageCount(it) }.thenBy { it.endTs - it.startTs })
            }
        val days = linkedMapOf<String, DayBuilder>()

        // A builder is created lazily the first time any step touches a day, so a day can exist
        // from sleep, skin or workout data alone.
        fun day(key: String) = days.getOrPut(key) { DayBuilder() }

        for (metric in batch.daily) {
            // Only the digit pattern is checked, not whether the month or day exists.
            if (!DAY_KEY.matches(metric.day)) continue
            // Every field is assigned, so when two entries share a day the later one wins, even
            // when its value is null.
            day(metric.day).apply {
                restingHr = validInt(metric.restingHr, 25, 220)
                avgHrv = validDouble(metric.avgHrvMs, 1.0, 300.0)
                respiration = validDouble(metric.respirationRate, 4.0, 40.0)
                steps = metric.steps?.takeIf { it in 0..200_000 }
                activeKcal = validDouble(metric.activeKcal, 0.0, 20_000.0)
                vo2Max = validDouble(metric.vo2Max, 5.0, 100.0)
                weightKg = validDouble(metric.weightKg, 20.0, 400.0)
            }
        }

        val sleepSessions = mutableListOf<SleepSession>()
        val rawSeries = mutableListOf<MetricSeriesRow>()
        val recordSkin = linkedMapOf<String, Double>()
        for ((day, sleep) in selectedSleeps) {
            val stats = sleepTotals(sleep)
            day(day).apply {
                sleepMin = stats.asleepMin
                efficiency = stats.efficiency
                deepMin = stats.deepMin
                remMin = stats.remMin
                lightMin = stats.lightMin
                disturbances = stats.wakeEpisodes
                // A valid sleep reading overrides the daily value; an absent or out-of-range one
                // keeps the daily value.
                restingHr = validInt(sleep.restingHr, 25, 220) ?: restingHr
                avgHrv = validDouble(sleep.avgHrvMs, 1.0, 300.0) ?: avgHrv
                spo2 = sleep.bloodOxygenPct.filter { it in 50.0..100.0 }.averageOrNull()
            }
            // The average of an empty list is NaN, so the finiteness check drops nights without a
            // reading in range.
            sleep.skinTemperatureC
                .filter { it in 20.0..45.0 }
                .average()
                .takeIf { it.isFinite() }
                ?.let { recordSkin[day] = it }
            sleep.sleepScore?.takeIf { it in 0..100 }?.let {
                rawSeries += MetricSeriesRow(SAMSUNG_PROVIDER_ID, day, SLEEP_SCORE_KEY, it.toDouble())
            }
            // Resting HR and HRV are read back from the builder, so the session carries the daily
            // fallback chosen above; getValue cannot fail because day(day) just created the entry.
            sleepSessions += SleepSession(
                deviceId = SAMSUNG_PROVIDER_ID,
                startTs = sleep.startTs,
                endTs = sleep.endTs,
                efficiency = stats.efficiency,
                restingHr = days.getValue(day).restingHr,
                avgHrv = days.getValue(day).avgHrv,
                stagesJSON = stats.stagesJson,
            )
        }
        // The stored absolute value is rounded to two decimals, while the baseline below uses the
        // unrounded averages.
        for ((day, value) in recordSkin) {
            rawSeries += MetricSeriesRow(
                deviceId = SAMSUNG_PROVIDER_ID,
                day = day,
                key = ABSOLUTE_SKIN_TEMP_KEY,
                value = round2(value),
            )
        }

        // Skin temperature deviation against the mean of up to 30 earlier days (at least 4 needed).
        val skinByDay = (existingAbsoluteTemperature + recordSkin).toSortedMap()
        for (day in recordSkin.keys) {
            // Only strictly earlier days count, and takeLast keeps the 30 closest. Example:
            // earlier days of 33.0, 33.2, 33.1, 33.3 and 33.4 average 33.2, so a night at 33.6
            // gives a deviation of 0.4; with only three earlier days no deviation is set.
            val baseline = skinByDay.entries
                .filter { it.key < day }
                .takeLast(30)
                .map { it.value }
            if (baseline.size >= 4) day(day).skinTempDev = round2(recordSkin.getValue(day) - baseline.average())
        }

        for (workout in batch.workouts.filter { it.endTs > it.startTs }) {
            // Workouts count on the local date they start, whereas sleeps count on the date they
            // end.
            day(wakeDay(workout.startTs, zone)).exerciseCount += 1
        }

        // Steps, kcal, VO2 max and weight are not checked by hasAny, so a day with only activity
        // data gets no DailyMetric row. Zero stage minutes are written as null.
        val dailyRows = days.mapNotNull { (day, value) ->
            if (!value.hasAny()) return@mapNotNull null
            DailyMetric(
                deviceId = SAMSUNG_PROVIDER_ID,
                day = day,
                totalSleepMin = value.sleepMin?.let { round1(it) },
                efficiency = value.efficiency?.let { round1(it) },
                deepMin = value.deepMin?.takeIf { it > 0.0 }?.let { round1(it) },
                remMin = value.remMin?.takeIf { it > 0.0 }?.let { round1(it) },
                lightMin = value.lightMin?.takeIf { it > 0.0 }?.let { round1(it) },
                disturbances = value.disturbances,
                restingHr = value.restingHr,
                avgHrv = value.avgHrv?.let { round1(it) },
                skinTempDevC = value.skinTempDev,
                spo2Pct = value.spo2?.let { round1(it) },
                exerciseCount = value.exerciseCount.takeIf { it > 0 },
                respRateBpm = value.respiration?.let { round1(it) },
            )
        }

        val appleRows = days.mapNotNull { (day, value) ->
            if (value.steps == null && value.activeKcal == null && value.vo2Max == null && value.weightKg == null) return@mapNotNull null
            AppleDaily(
                deviceId = SAMSUNG_PROVIDER_ID,
                day = day,
                steps = value.steps,
                activeKcal = value.activeKcal?.let { round1(it) },
                vo2max = value.vo2Max?.let { round1(it) },
                weightKg = value.weightKg?.let { round2(it) },
            )
        }

        // Samples outside 25..240 bpm are dropped; distinctBy keeps the first sample per timestamp
        // in batch order, before sorting.
        val hrRows = batch.heartRate
            .mapNotNull { sample -> sample.bpm.takeIf { it in 25..240 }?.let { HrRow(sample.ts, it) } }
            .distinctBy { it.ts }
            .sortedBy { it.ts }

        val events = batch.rawRecords
            .mapNotNull { record ->
                val payload = record.payloadJson.takeIf { runCatching { JSONObject(it) }.isSuccess } ?: return@mapNotNull null
                EventEntry(
                    ts = record.startTs,
                    kind = "samsung:${safeKind(record.type)}:${record.recordId.hashCode().toUInt()}",
                    payloadJSON = payload,
                )
            }

        return SamsungCanonicalWrite(
            hr = hrRows,
            rawEvents = events,
            daily = dailyRows.sortedBy { it.day },
            sleeps = sleepSessions.sortedBy { it.startTs },
            metrics = rawSeries.distinctBy { Triple(it.deviceId, it.day, it.key) },
            activity = appleRows.sortedBy { it.day },
            workouts = batch.workouts.filter { it.endTs > it.startTs }.map { workout ->
                WorkoutRow(
                    deviceId = SAMSUNG_PROVIDER_ID,
                    startTs = workout.startTs,
                    endTs = workout.endTs,
                    sport = workout.sport.trim().ifEmpty { "Workout" },
                    source = SAMSUNG_PROVIDER_ID,
                    durationS = (workout.endTs - workout.startTs).toDouble(),
                    energyKcal = validDouble(workout.energyKcal, 0.0, 20_000.0),
                    avgHr = validInt(workout.avgHr, 25, 240),
                    maxHr = validInt(workout.maxHr, 25, 240),
                    distanceM = validDouble(workout.distanceM, 0.0, 1_000_000.0),
                    notes = workout.notes,
                )
            },
        )
    }

    /**
     * Clips each stage to the session, sums minutes per stage type and builds a JSON array of the
     * ranges it counted.
     */
    private fun sleepTotals(sleep: SamsungSleepRecord): SleepTotals {
        var light = 0.0
        var deep = 0.0
        var rem = 0.0
        var wakeEpisodes = 0
        val ranges = JSONArray()
        // Sorting keeps the JSON ranges in time order.
        for (stage in sleep.stages.sortedBy { it.startTs }) {
            // Example: a stage from ts 400 to 2200 in a session starting at 1000 counts
            // 1000..2200, which is 20 minutes.
            val start = stage.startTs.coerceAtLeast(sleep.startTs)
            val end = stage.endTs.coerceAtMost(sleep.endTs)
            if (end <= start || stage.type == SamsungSleepStageType.UNKNOWN) continue
            val minutes = (end - start) / 60.0
            val label = when (stage.type) {
                SamsungSleepStageType.AWAKE -> {
                    // Each awake stage counts as one episode, whatever its length.
                    wakeEpisodes += 1
                    "wake"
                }
                SamsungSleepStageType.LIGHT -> {
                    light += minutes
                    "light"
                }
                SamsungSleepStageType.DEEP -> {
                    deep += minutes
                    "deep"
                }
                SamsungSleepStageType.REM -> {
                    rem += minutes
                    "rem"
                }
                // UNKNOWN stages are skipped above; this branch only makes the when exhaustive.
                SamsungSleepStageType.UNKNOWN -> continue
            }
            ranges.put(JSONObject().put("start", start).put("end", end).put("stage", label))
        }
        val inferredAsleep = light + deep + rem
        val sessionMinutes = (sleep.endTs - sleep.startTs) / 60.0
        // Staged sleep wins. Otherwise the reported duration is used if it fits the session, or
        // else the whole session is used. Example: 420 reported in a 480-minute session gives 420
        // and efficiency 87.5; 600 reported gives 480 and efficiency 100.
        val asleepMin = when {
            inferredAsleep > 0.0 -> inferredAsleep
            else -> sleep.asleepDurationMin?.takeIf { it in 0.0..sessionMinutes } ?: sessionMinutes
        }
        return SleepTotals(
            asleepMin = asleepMin,
            lightMin = light,
            deepMin = deep,
            remMin = rem,
            wakeEpisodes = wakeEpisodes.takeIf { it > 0 },
            efficiency = sessionMinutes.takeIf { it > 0.0 }?.let { asleepMin * 100.0 / it },
            stagesJson = ranges.toString().takeIf { ranges.length() > 0 },
        )
    }

    /**
     * Counts stages, not minutes, and includes stages that lie outside the session bounds.
     */
    private fun detailedStageCount(record: SamsungSleepRecord): Int =
        record.stages.count {
            it.type in setOf(SamsungSleepStageType.LIGHT, SamsungSleepStageType.DEEP, SamsungSleepStageType.REM)
        }

    /**
     * Gives the local date in the given zone as yyyy-MM-dd, the same shape DAY_KEY accepts.
     */
    private fun wakeDay(ts: Long, zone: ZoneId): String =
        Instant.ofEpochSecond(ts).atZone(zone).toLocalDate().toString()

    private fun validInt(value: Int?, min: Int, max: Int): Int? = value?.takeIf { it in min..max }

    private fun validDouble(value: Double?, min: Double, max: Double): Double? =
        value?.takeIf { it.isFinite() && it in min..max }

    private fun List<Double>.averageOrNull(): Double? = takeIf { it.isNotEmpty() }?.average()

    /**
     * Example: "Sleep Stage" becomes "sleep_stage"; the result is capped at 40 characters.
     */
    private fun safeKind(value: String): String =
        Regex("[^a-z0-9_-]").replace(value.lowercase(Locale.ROOT), "_").take(40)

    /**
     * roundToInt rounds halves upward, so 7.25 becomes 7.3.
     */
    private fun round1(value: Double): Double = (value * 10.0).roundToInt() / 10.0

    private fun round2(value: Double): Double = (value * 100.0).roundToInt() / 100.0

    private data class SleepTotals(
        val asleepMin: Double,
        val lightMin: Double,
        val deepMin: Double,
        val remMin: Double,
        val wakeEpisodes: Int?,
        val efficiency: Double?,
        val stagesJson: String?,
    )

    /**
     * Holds the mutable values of one day while normalize merges its sources; null means that no
     * valid value was found.
     */
    private class DayBuilder {
        var sleepMin: Double? = null
        var efficiency: Double? = null
        var deepMin: Double? = null
        var remMin: Double? = null
        var lightMin: Double? = null
        var disturbances: Int? = null
        var restingHr: Int? = null
        var avgHrv: Double? = null
        var spo2: Double? = null
        var skinTempDev: Double? = null
        var respiration: Double? = null
        var steps: Int? = null
        var activeKcal: Double? = null
        var vo2Max: Double? = null
        var weightKg: Double? = null
        var exerciseCount: Int = 0

        /**
         * Only sleep and vital fields count here; the activity fields are checked separately when
         * building AppleDaily rows.
         */
        fun hasAny(): Boolean = listOf(
            sleepMin,
            efficiency,
            deepMin,
            remMin,
            lightMin,
            restingHr,
            avgHrv,
            spo2,
            skinTempDev,
            respiration,
        ).any { it != null } || disturbances != null || exerciseCount > 0
    }

    private val DAY_KEY = Regex("\\d{4}-\\d{2}-\\d{2}")
    const val ABSOLUTE_SKIN_TEMP_KEY: String = "samsung_skin_temp_abs_c"
    const val SLEEP_SCORE_KEY: String = "samsung_sleep_score"
    private const val SAMSUNG_PROVIDER_ID: String = "samsung-health"
}
