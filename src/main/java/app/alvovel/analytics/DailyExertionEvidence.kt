/*
 * Builds a per-device, per-day heart-rate exertion snapshot and converts it to and from flat
 * key/value metric rows. evaluate keeps one device's samples inside a local calendar-day window
 * and scores them with StrainScorer.dailyEdwardsEvidence. It then keeps the score only when enough
 * was measured, and derives elapsed minutes and coverage from the current time.
 * withWorkoutFallback can put an outside score in place of a score that did not pass that check.
 * rows writes a Snapshot under prefixed keys and fromRows reads it back, while trajectory rescores
 * growing prefixes of the samples to give points across the day.
 */
package app.alvovel.analytics

import app.alvovel.data.HrSample
import app.alvovel.data.MetricSeriesRow
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.roundToInt

object DailyExertionEvidence {
    /**
     * Every key starts with this prefix, and zoneKey builds the six zone keys from it too.
     */
    const val KEY_PREFIX = "exertion_evidence_"
    const val KEY_MODE = "${KEY_PREFIX}mode"
    const val KEY_SCORE = "${KEY_PREFIX}score"
    const val KEY_MEASURED_MINUTES = "${KEY_PREFIX}measured_minutes"
    const val KEY_ELAPSED_MINUTES = "${KEY_PREFIX}elapsed_minutes"
    const val KEY_COVERAGE_PCT = "${KEY_PREFIX}coverage_pct"
    const val KEY_TOTAL_TRIMP = "${KEY_PREFIX}total_trimp"
    const val KEY_WORKOUT_TRIMP = "${KEY_PREFIX}workout_trimp"
    const val KEY_NON_WORKOUT_TRIMP = "${KEY_PREFIX}non_workout_trimp"
    const val KEY_AVERAGE_HR = "${KEY_PREFIX}average_hr"
    const val KEY_PEAK_HR = "${KEY_PREFIX}peak_hr"
    const val KEY_MAX_HR = "${KEY_PREFIX}max_hr"
    const val KEY_DAY_DURATION_MINUTES = "${KEY_PREFIX}day_duration_minutes"

    /**
     * Twelve fixed keys plus one minutes key for each zone 0 through 5, the same names that rows
     * writes and fromRows reads.
     */
    val keys: List<String> =
        listOf(
            KEY_MODE,
            KEY_SCORE,
            KEY_MEASURED_MINUTES,
            KEY_ELAPSED_MINUTES,
            KEY_COVERAGE_PCT,
            KEY_TOTAL_TRIMP,
            KEY_WORKOUT_TRIMP,
            KEY_NON_WORKOUT_TRIMP,
            KEY_AVERAGE_HR,
            KEY_PEAK_HR,
            KEY_MAX_HR,
            KEY_DAY_DURATION_MINUTES,
        ) + (0..5).map { zone -> "$KEY_PREFIX"+"zone_${zone}_minutes" }

    /**
     * storedValue is how the mode is saved as a row value; fromRows finds the mode by exact
     * equality, so these numbers must stay distinct.
     */
    enum class Mode(val storedValue: Double) { MISSING(0.0), HEART_RATE(1.0), WORKOUT_FALLBACK(2.0) }

    data class DayWindow(
        val day: String,
        val startInclusive: Long,
        val endExclusive: Long,
    ) {
        /**
         * The bounds come from zone-aware midnights, so this is 1440 on most days but 1380 or 1500
         * on a daylight-saving change.
         */
        val durationMinutes: Int get() = ((endExclusive - startInclusive) / 60L).toInt()
    }

    data class Snapshot(
        val sourceId: String,
        val day: String,
        val mode: Mode,
        val score: Double?,
        val measuredMinutes: Int,
        val elapsedMinutes: Int,
        val coveragePct: Int,
        val totalTrimp: Double,
        val workoutTrimp: Double,
        val nonWorkoutTrimp: Double,
        val minutesByZone: List<Double>,
        val robustAverageHr: Double?,
        val robustPeakHr: Int?,
        val maxHrBpm: Double,
        val dayDurationMinutes: Int,
    ) {
        /**
         * Mode, counts, TRIMP values, max HR and day length are always written; score, average HR
         * and peak HR are written only when non-null, so a missing score is stored as an absent
         * row. Zone entries past index 5 are dropped.
         */
        fun rows(): List<MetricSeriesRow> = buildList {
            add(MetricSeriesRow(sourceId, day, KEY_MODE, mode.storedValue))
            add(MetricSeriesRow(sourceId, day, KEY_MEASURED_MINUTES, measuredMinutes.toDouble()))
            add(MetricSeriesRow(sourceId, day, KEY_ELAPSED_MINUTES, elapsedMinutes.toDouble()))
            add(MetricSeriesRow(sourceId, day, KEY_COVERAGE_PCT, coveragePct.toDouble()))
            add(MetricSeriesRow(sourceId, day, KEY_TOTAL_TRIMP, totalTrimp))
            add(MetricSeriesRow(sourceId, day, KEY_WORKOUT_TRIMP, workoutTrimp))
            add(MetricSeriesRow(sourceId, day, KEY_NON_WORKOUT_TRIMP, nonWorkoutTrimp))
            add(MetricSeriesRow(sourceId, day, KEY_MAX_HR, maxHrBpm))
            add(MetricSeriesRow(sourceId, day, KEY_DAY_DURATION_MINUTES, dayDurationMinutes.toDouble()))
            score?.let { add(MetricSeriesRow(sourceId, day, KEY_SCORE, it)) }
            robustAverageHr?.let { add(MetricSeriesRow(sourceId, day, KEY_AVERAGE_HR, it)) }
            robustPeakHr?.let { add(MetricSeriesRow(sourceId, day, KEY_PEAK_HR, it.toDouble())) }
            minutesByZone.take(6).forEachIndexed { zone, minutes ->
                add(MetricSeriesRow(sourceId, day, zoneKey(zone), minutes))
            }
        }
    }

    /** Midnight-to-midnight, never rolling 24 hours. */
    fun dayWindow(day: String, zone: ZoneId): DayWindow? {
        // A day string that does not parse gives null instead of throwing, and callers pass that
        // null on as "no window".
        val date = runCatching { LocalDate.parse(day) }.getOrNull() ?: return null
        return DayWindow(
            day = day,
            startInclusive = date.atStartOfDay(zone).toEpochSecond(),
            endExclusive = date.plusDays(1).atStartOfDay(zone).toEpochSecond(),
        )
    }

    /**
     * Returns null only when the day does not parse. nowEpochSec defaults to Long.MAX_VALUE, so
     * without it the whole day counts as elapsed.
     */
    fun evaluate(
        sourceId: String,
        day: String,
        zone: ZoneId,
        samples: List<HrSample>,
        maxHrBpm: Double,
        workoutWindows: List<LongRange> = emptyList(),
        nowEpochSec: Long = Long.MAX_VALUE,
    ): Snapshot? {
        val window = dayWindow(day, zone) ?: return null
        val dayBound = samples
            .asSequence()
            .filter { it.deviceId == sourceId }
            .filter { it.ts in window.startInclusive until window.endExclusive }
            .toList()
        val evidence = StrainScorer.dailyEdwardsEvidence(dayBound, maxHrBpm, workoutWindows)
        val startMinute = evidence.firstMeasuredMinuteEpoch
        val endMinute = evidence.lastMeasuredMinuteEpoch
        // Seconds between the first and last measured minute; 0 when the scorer reported no
        // measured minute.
        val measuredSpanSeconds = if (startMinute == null || endMinute == null) 0L else endMinute - startMinute
        // A score is shown only with at least 10 measured minutes spread over at least 10 minutes.
        val displayScore =
            evidence.score.takeIf {
                evidence.measuredMinutes >= 10 &&
                    measuredSpanSeconds >= 600L
            }
        // now is clamped into the window before subtracting, e.g. window start 0 and now 5400
        // gives 90 minutes; a now before the start gives 0, and one after the end gives the full
        // day.
        val elapsedMinutes = (((minOf(nowEpochSec, window.endExclusive).coerceAtLeast(window.startInclusive)) - window.startInclusive) / 60L).toInt()
            .coerceIn(0, window.durationMinutes)
        // E.g. 45 measured of 90 elapsed gives 50; with no elapsed time the result is 0 and no
        // division happens.
        val coveragePct = if (elapsedMinutes <= 0) 0 else
            ((evidence.measuredMinutes * 100.0) / elapsedMinutes).roundToInt().coerceIn(0, 100)
        return Snapshot(
            sourceId = sourceId,
            day = day,
            mode = if (displayScore != null) Mode.HEART_RATE else Mode.MISSING,
            score = displayScore,
            measuredMinutes = evidence.measuredMinutes,
            elapsedMinutes = elapsedMinutes,
            coveragePct = coveragePct,
            totalTrimp = evidence.totalTrimp,
            workoutTrimp = evidence.workoutTrimp,
            nonWorkoutTrimp = evidence.nonWorkoutTrimp,
            minutesByZone = evidence.minutesByZone,
            robustAverageHr = evidence.robustAverageHr,
            robustPeakHr = evidence.robustPeakHr,
            maxHrBpm = maxHrBpm,
            dayDurationMinutes = window.durationMinutes,
        )
    }

    data class TrajectoryPoint(
        val dayFraction: Double,
        val score: Double,
        val timestampEpochSec: Long? = null,
    )

    /**
     * Evidence-complete checkpoints across the measured part of the day.
     * Consecutive points cover a later and later same-day span, and every
     * point is produced by the same scorer that defines the current displayed total.
     */
    fun trajectory(
        sourceId: String,
        day: String,
        zone: ZoneId,
        samples: List<HrSample>,
        maxHrBpm: Double,
        nowEpochSec: Long,
        bucketCount: Int = 32,
    ): List<TrajectoryPoint> {
        val window = dayWindow(day, zone) ?: return emptyList()
        /**
         * Clamping now into the window means only that day's samples up to the present are scored,
         * even for a past or future now.
         */
        val effectiveNow = nowEpochSec.coerceAtMost(window.endExclusive).coerceAtLeast(window.startInclusive)
        val valid = samples.asSequence()
            .filter { it.deviceId == sourceId && it.ts in window.startInclusive until effectiveNow }
            .sortedBy { it.ts }
            .toList()
        /**
         * Fewer than two samples, or no elapsed time, gives an empty list rather than a lone zero
         * point.
         */
        if (valid.size < 2 || effectiveNow <= window.startInclusive) return emptyList()

        val buckets = bucketCount.coerceIn(4, 96)
        val firstMeasuredSecond = valid.first().ts
        /**
         * Evidence runs one minute past the last sample, but never past the clamped now.
         */
        val evidenceUntil = (valid.last().ts + 60L).coerceAtMost(effectiveNow)
        /**
         * At least 1 second, so the checkpoint step below is never zero.
         */
        val evidenceSpan = (evidenceUntil - firstMeasuredSecond).coerceAtLeast(1L)
        val measuredFraction = (firstMeasuredSecond - window.startInclusive).toDouble() /
            (window.endExclusive - window.startInclusive).coerceAtLeast(1L)
        val points = ArrayList<TrajectoryPoint>(buckets + 1)
        points += TrajectoryPoint(
            dayFraction = measuredFraction.coerceIn(0.0, 1.0),
            score = 0.0,
            timestampEpochSec = firstMeasuredSecond,
        )
        for (bucket in 1..buckets) {
            // Integer math spreads checkpoints evenly from the first sample, e.g. a 3200 s span
            // with 32 buckets gives checkpoints every 100 s, and the last one equals
            // evidenceUntil.
            val checkpoint = firstMeasuredSecond + evidenceSpan * bucket / buckets
            // takeWhile is valid only because the list was sorted by ts above.
            val upToCheckpoint = valid.takeWhile { it.ts < checkpoint }
            // Checkpoints with fewer than two samples are skipped.
            if (upToCheckpoint.size < 2) continue
            // Unlike evaluate, no workout windows are passed and the 10-minute check is not
            // applied, so early points can carry a score that evaluate would hide.
            val score =
                StrainScorer.dailyEdwardsEvidence(
                    samples = upToCheckpoint,
                    maxHrBpm = maxHrBpm,
                ).score
            points += TrajectoryPoint(
                dayFraction =
                    ((checkpoint - window.startInclusive).toDouble() /
                        (window.endExclusive - window.startInclusive).coerceAtLeast(1L))
                        .coerceIn(0.0, 1.0),
                score = score.coerceIn(0.0, 100.0),
                timestampEpochSec = checkpoint,
            )
        }
        /**
         * Spans shorter than the bucket count make integer checkpoints repeat; distinctBy keeps
         * the first point for each timestamp. timestampEpochSec is set on every point built here.
         */
        return points.distinctBy { it.timestampEpochSec ?: it.dayFraction }
    }

    fun withWorkoutFallback(snapshot: Snapshot, workoutScore: Double?): Snapshot {
        // NaN, infinities and values outside 0 to 100 are rejected, and a rejected value leaves
        // the snapshot unchanged.
        val fallback = workoutScore?.takeIf { it.isFinite() && it in 0.0..100.0 }
        // A heart-rate score, once present, is never replaced by the workout score.
        return if (snapshot.score == null && fallback != null) {
            snapshot.copy(mode = Mode.WORKOUT_FALLBACK, score = fallback)
        } else {
            snapshot
        }
    }

    fun fromRows(sourceId: String, day: String, rows: List<MetricSeriesRow>): Snapshot? {
        // associate keeps the last value when a key repeats for the same device and day.
        val values = rows.filter { it.deviceId == sourceId && it.day == day }
            .associate { it.key to it.value }
        // With no mode row, nothing was stored for this device and day.
        if (KEY_MODE !in values) return null
        return Snapshot(
            sourceId = sourceId,
            day = day,
            mode = Mode.entries.find { it.storedValue == values[KEY_MODE] } ?: Mode.MISSING,
            score = values[KEY_SCORE],
            measuredMinutes = values[KEY_MEASURED_MINUTES]?.roundToInt() ?: 0,
            elapsedMinutes = values[KEY_ELAPSED_MINUTES]?.roundToInt() ?: 0,
            coveragePct = values[KEY_COVERAGE_PCT]?.roundToInt() ?: 0,
            totalTrimp = values[KEY_TOTAL_TRIMP] ?: 0.0,
            workoutTrimp = values[KEY_WORKOUT_TRIMP] ?: 0.0,
            nonWorkoutTrimp = values[KEY_NON_WORKOUT_TRIMP] ?: 0.0,
            minutesByZone = (0..5).map { values[zoneKey(it)] ?: 0.0 },
            robustAverageHr = values[KEY_AVERAGE_HR],
            robustPeakHr = values[KEY_PEAK_HR]?.roundToInt(),
            maxHrBpm = values[KEY_MAX_HR] ?: return null,
            dayDurationMinutes = values[KEY_DAY_DURATION_MINUTES]?.roundToInt() ?: 1440,
        )
    }

    /**
     * Must match the zone key names built for keys, or rows and fromRows would stop matching.
     */
    fun zoneKey(zone: Int): String = "${KEY_PREFIX}zone_${zone}_minutes"
}
