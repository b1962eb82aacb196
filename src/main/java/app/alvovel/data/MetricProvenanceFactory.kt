/*
 * Builds per-metric provenance records from imported daily metric rows and sleep sessions, and
 * combines a new record with a stored one. fromDaily tests each entry in specs against the row and
 * emits one record per present field, giving an observed window only to civil-day metrics.
 * fromSleep emits exact-interval records for sleep, and for HRV and resting heart rate when the
 * session has them, all dated to the wake day. merge decides which record survives by precision
 * rank.
 */
package app.alvovel.data

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** Derives provenance records for imported daily metrics and sleep sessions. */
object MetricProvenanceFactory {
    fun fromDaily(
        row: DailyMetric,
        importedAtEpochSec: Long,
        sourceEpochDay: String?,
        zone: ZoneId = ZoneId.systemDefault(),
    ): List<MetricProvenance> {
        // A day string that fails to parse becomes null, so no record gets an observed window, but
        // records are still produced for every present field.
        val civilDay = runCatching { LocalDate.parse(row.day) }.getOrNull()
        // The window end is the next local midnight, capped at the import time. A day imported at
        // its own noon ends at that noon; a day imported two days later ends at the following
        // midnight.
        val importedAt = civilDay?.plusDays(1)?.atStartOfDay(zone)?.toEpochSecond()?.let {
            minOf(it, importedAtEpochSec)
        }
        val start = civilDay?.atStartOfDay(zone)?.toEpochSecond()
        // Output order follows the order of specs. A window is set only when the import time is
        // not before the day's start, so the end is never earlier than the start.
        return specs.filter { it.present(row) }.map { spec ->
            val boundedCivilDay = spec.precision == MetricObservationPrecision.CIVIL_DAY &&
                start != null && importedAt != null && importedAt >= start
            MetricProvenance(
                sourceId = row.deviceId,
                day = row.day,
                metricKey = spec.key,
                observedStartEpochSec = if (boundedCivilDay) start else null,
                observedEndEpochSec = if (boundedCivilDay) importedAt else null,
                importedAtEpochSec = importedAtEpochSec,
                sourceEpochDay = sourceEpochDay,
                precision = spec.precision.storageValue,
                origin = if (row.deviceId == "alvovel-body" && spec.origin == MetricEvidenceOrigin.MEASURED) {
                    // Measured metrics whose source id is "alvovel-body" are stored as inferred;
                    // calculated metrics from that source keep their calculated origin.
                    MetricEvidenceOrigin.INFERRED.storageValue
                } else spec.origin.storageValue,
            )
        }
    }

    fun fromSleep(
        session: SleepSession,
        importedAtEpochSec: Long,
        sourceEpochDay: String?,
        zone: ZoneId = ZoneId.systemDefault(),
    ): List<MetricProvenance> {
        // Zero-length or reversed sessions yield no records. With the shift below, a session
        // ending at 02:30 local time is dated to the previous day, while one ending at 07:00 keeps
        // its own date.
        if (session.endTs <= session.startTs) return emptyList()
        // The interval is attributed to its wake day: the local end time shifted back four hours.
        val wakeDay = Instant.ofEpochSecond(session.endTs)
            .atZone(zone)
            .minusHours(4)
            .toLocalDate()
            .toString()
        return buildList {
            add(exact(session, wakeDay, "sleep", importedAtEpochSec, sourceEpochDay, MetricEvidenceOrigin.MEASURED))
            if (session.avgHrv != null) {
                add(exact(session, wakeDay, "hrv", importedAtEpochSec, sourceEpochDay, MetricEvidenceOrigin.MEASURED))
            }
            if (session.restingHr != null) {
                add(exact(session, wakeDay, "rhr", importedAtEpochSec, sourceEpochDay, MetricEvidenceOrigin.MEASURED))
            }
        }
    }

    /** Fresh evidence of equal or higher precision supersedes the old evidence for the same metric. */
    fun merge(old: MetricProvenance?, fresh: MetricProvenance): MetricProvenance {
        if (old == null) return fresh
        // Equal ranks count as a win for fresh, so re-importing evidence of the same precision
        // replaces the stored record.
        val oldRank = MetricObservationPrecision.fromStorage(old.precision).rank
        val freshRank = MetricObservationPrecision.fromStorage(fresh.precision).rank
        val freshWins = freshRank >= oldRank
        val winner = if (freshWins) fresh else old
        // The import time is the later of the two, whichever record wins. The source day comes
        // from fresh only when fresh wins, falling back to the old value if fresh has none.
        return winner.copy(
            importedAtEpochSec = maxOf(old.importedAtEpochSec, fresh.importedAtEpochSec),
            sourceEpochDay = if (freshWins) fresh.sourceEpochDay ?: old.sourceEpochDay else old.sourceEpochDay,
        )
    }

    /**
     * Uses the session's full start and end as the observed window, with exact-interval precision.
     */
    private fun exact(
        session: SleepSession,
        day: String,
        key: String,
        importedAt: Long,
        sourceDay: String?,
        origin: MetricEvidenceOrigin,
    ) = MetricProvenance(
        sourceId = session.deviceId,
        day = day,
        metricKey = key,
        observedStartEpochSec = session.startTs,
        observedEndEpochSec = session.endTs,
        importedAtEpochSec = importedAt,
        sourceEpochDay = sourceDay,
        precision = MetricObservationPrecision.EXACT_INTERVAL.storageValue,
        origin = origin.storageValue,
    )

    /**
     * One entry per daily metric: its storage key, a presence test on the row, its precision and
     * its evidence origin.
     */
    private data class Spec(
        val key: String,
        val present: (DailyMetric) -> Boolean,
        val precision: MetricObservationPrecision,
        val origin: MetricEvidenceOrigin,
    )

    /**
     * Sleep and recovery metrics have wake-day precision and get no window in fromDaily. Effort
     * and activity metrics have civil-day precision and are the only ones bounded by the day's
     * start and end.
     */
    private val specs = listOf(
        Spec("sleep", { it.totalSleepMin != null }, MetricObservationPrecision.WAKE_DAY, MetricEvidenceOrigin.MEASURED),
        Spec("efficiency", { it.efficiency != null }, MetricObservationPrecision.WAKE_DAY, MetricEvidenceOrigin.MEASURED),
        Spec("deep", { it.deepMin != null }, MetricObservationPrecision.WAKE_DAY, MetricEvidenceOrigin.MEASURED),
        Spec("rem", { it.remMin != null }, MetricObservationPrecision.WAKE_DAY, MetricEvidenceOrigin.MEASURED),
        Spec("light", { it.lightMin != null }, MetricObservationPrecision.WAKE_DAY, MetricEvidenceOrigin.MEASURED),
        Spec("disturbances", { it.disturbances != null }, MetricObservationPrecision.WAKE_DAY, MetricEvidenceOrigin.MEASURED),
        Spec("rhr", { it.restingHr != null }, MetricObservationPrecision.WAKE_DAY, MetricEvidenceOrigin.MEASURED),
        Spec("hrv", { it.avgHrv != null }, MetricObservationPrecision.WAKE_DAY, MetricEvidenceOrigin.MEASURED),
        Spec("resp", { it.respRateBpm != null }, MetricObservationPrecision.WAKE_DAY, MetricEvidenceOrigin.MEASURED),
        Spec("spo2", { it.spo2Pct != null }, MetricObservationPrecision.WAKE_DAY, MetricEvidenceOrigin.MEASURED),
        Spec("temp", { it.skinTempDevC != null }, MetricObservationPrecision.WAKE_DAY, MetricEvidenceOrigin.MEASURED),
        Spec("recovery", { it.recovery != null }, MetricObservationPrecision.WAKE_DAY, MetricEvidenceOrigin.CALCULATED),
        Spec("effort", { it.strain != null }, MetricObservationPrecision.CIVIL_DAY, MetricEvidenceOrigin.CALCULATED),
        Spec("steps", { it.steps != null }, MetricObservationPrecision.CIVIL_DAY, MetricEvidenceOrigin.MEASURED),
        Spec("active_minutes", { it.activeMinutes != null }, MetricObservationPrecision.CIVIL_DAY, MetricEvidenceOrigin.MEASURED),
        Spec("zone_minutes", { it.zoneMinutes != null }, MetricObservationPrecision.CIVIL_DAY, MetricEvidenceOrigin.MEASURED),
        Spec("kcal", { it.activeKcalEst != null }, MetricObservationPrecision.CIVIL_DAY, MetricEvidenceOrigin.CALCULATED),
    )
}
