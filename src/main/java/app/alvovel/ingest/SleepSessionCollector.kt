package app.alvovel.ingest

import androidx.health.connect.client.records.SleepSessionRecord
import app.alvovel.ingest.HealthConnectImporter.SleepCandidate
import app.alvovel.ingest.HealthConnectImporter.asleepMinutes
import app.alvovel.ingest.HealthConnectImporter.isEligibleSensorSleep
import app.alvovel.ingest.HealthConnectImporter.stageTotals
import java.time.ZoneId
import kotlin.jvm.internal.Ref

/**
 * Buckets each SLEEP_SESSION into its wake-up calendar day (end_time's date in [zone]) and extracts
 * stage minutes. Sessions whose recording method is not eligible are counted and skipped.
 *
 * Source-pkg + time window are also recorded with each candidate.
 */
internal class SleepSessionCollector(
    private val manualSleepRecordsIgnored: Ref.IntRef,
    private val sleepCandidates: ArrayList<SleepCandidate>,
    private val zone: ZoneId,
) : (SleepSessionRecord) -> Unit {
    /**
     * Manual sessions only bump the ignored counter and contribute nothing, so sleep totals come
     * solely from eligible recording methods.
     */
    override fun invoke(r: SleepSessionRecord) {
        val method = r.metadata.recordingMethod
        if (!isEligibleSensorSleep(method)) {
            manualSleepRecordsIgnored.element += 1
            return
        }
        // Keyed by end time, so a session from 23:00 to 07:00 lands on the morning's date in the
        // given zone.
        val d = dayOf(zone, r.endTime)
        val totals = stageTotals(r)
        // Stage totals win when present; otherwise asleep minutes come from the record directly,
        // and a non-positive result falls back to wall-clock length.
        val asleep = totals?.asleepMin ?: asleepMinutes(r)
        // The end epoch is clamped to the start, so a reversed session stores zero length rather
        // than a negative window.
        sleepCandidates += SleepCandidate(
            day = d,
            startTs = r.startTime.epochSecond,
            endTs = r.endTime.epochSecond.coerceAtLeast(r.startTime.epochSecond),
            sourcePackage = r.metadata.dataOrigin.packageName,
            // Without positive asleep minutes, fall back to the session's wall-clock length.
            totalMin = asleep.takeIf { it > 0.0 }
                ?: (r.endTime.epochSecond - r.startTime.epochSecond) / 60.0,
            stageTotals = totals,
        )
    }
}
