/*
 * Picks the sleep interval that counts for a given day's capacity. A sleep is assigned to the day
 * it ends on, with wake times shifted back four hours so late-night wakes stay on the previous
 * day. Sessions in the list are tried first. The longest valid one becomes the main sleep, and
 * later sessions become naps. If no session qualifies, a single "sleep" source-truth interval is
 * used instead, without naps. Otherwise the result is MISSING.
 */
package app.alvovel.ui

import app.alvovel.data.SleepSession
import app.alvovel.data.SourceTruthMetric
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.ranges.LongRange

object CapacitySleepEvidenceResolver {
    /**
     * An interval longer than one day is rejected, and an end up to five minutes past now is still
     * accepted.
     */
    private const val MAX_SLEEP_WINDOW_SEC = 24L * 3600L
    private const val FUTURE_TOLERANCE_SEC = 5L * 60L

    /**
     * The window starts at midnight before the previous day and ends one second before the
     * rollover time on the next day. It is capped at now, so it covers every wake that can map to
     * this day.
     */
    fun queryRange(day: LocalDate, nowEpochSec: Long, zone: ZoneId): LongRange {
        val start = day.minusDays(1).atStartOfDay(zone).toEpochSecond()
        val end = day.plusDays(1).atTime(LOGICAL_DAY_ROLLOVER_TIME)
            .atZone(zone).toEpochSecond() - 1L
        return start..minOf(nowEpochSec, end)
    }

    fun resolve(
        day: LocalDate,
        sessions: List<SleepSession>,
        sleepTruth: SourceTruthMetric?,
        nowEpochSec: Long,
        zone: ZoneId,
    ): CapacitySleepEvidence {
        val sameWakeDay = sessions
            .filter { validInterval(it.startTs, it.endTs, nowEpochSec) }
            .filter { logicalWakeDay(it.endTs, zone) == day }
        // The longest session wins, and a tie goes to the later end.
        sameWakeDay
            .maxWithOrNull(
                compareBy<SleepSession> { it.endTs - it.startTs }.thenBy { it.endTs },
            )
            ?.let { session ->
                return CapacitySleepEvidence(
                    sleepStartEpochSec = session.startTs,
                    wakeEpochSec = session.endTs,
                    napSleepMinutes = napMinutes(session, sameWakeDay, nowEpochSec),
                    source = CapacitySleepEvidence.Source.SESSION,
                )
            }
        val start = sleepTruth?.observedStartEpochSec
        val end = sleepTruth?.observedEndEpochSec
        // This path runs only when no session matched, and it gets the same validity and wake-day
        // checks.
        if (sleepTruth?.key == "sleep" && start != null && end != null) {
            if (validInterval(start, end, nowEpochSec) && logicalWakeDay(end, zone) == day) {
                return CapacitySleepEvidence(
                    sleepStartEpochSec = start,
                    wakeEpochSec = end,
                    napSleepMinutes = null,
                    source = CapacitySleepEvidence.Source.EXACT_PROVENANCE,
                )
            }
        }
        return CapacitySleepEvidence.MISSING
    }

    /**
     * Shifting back four hours puts a wake at 03:00 on the 5th at 23:00 on the 4th, so it counts
     * for the 4th.
     */
    private fun logicalWakeDay(endEpochSec: Long, zone: ZoneId): LocalDate {
        return Instant.ofEpochSecond(endEpochSec)
            .atZone(zone)
            .minusHours(4L)
            .toLocalDate()
    }

    private fun napMinutes(
        main: SleepSession,
        sameWakeDay: List<SleepSession>,
        nowEpochSec: Long,
    ): Double? {
        var total: Double? = null
        val gapSec = 20L * 60L
        for (n in sameWakeDay) {
            if (n === main) continue
            // A nap must start at least 20 minutes after the main sleep ends and must have already
            // finished.
            if (n.startTs < main.endTs + gapSec || n.endTs > nowEpochSec) continue
            val napDuration = n.endTs - n.startTs
            // Only naps from 8 to 180 minutes long count.
            if (napDuration < 480L || napDuration > 180L * 60L) continue
            val asleep = (n.endTs - n.startTs) / 60.0
            // A missing, non-finite or non-positive efficiency falls back to 0.85. Values above 1
            // are treated as percentages, and the result is clamped to 0.45–1.0. For example, 60
            // minutes at 92 gives 60 × 0.92 = 55.2 minutes.
            val eff = n.efficiency?.takeIf { it.isFinite() && it > 0.0 } ?: 0.85
            val normalized = if (eff <= 1.0) eff else eff / 100.0
            total = (total ?: 0.0) + asleep * normalized.coerceIn(0.45, 1.0)
        }
        return total?.takeIf { it > 0.0 }
    }

    /**
     * The end must come after the start, be no more than five minutes in the future, and lie
     * within 24 hours of the start.
     */
    private fun validInterval(start: Long, end: Long, nowEpochSec: Long): Boolean =
        end > start &&
        end <= nowEpochSec + FUTURE_TOLERANCE_SEC &&
        end - start <= MAX_SLEEP_WINDOW_SEC
}
