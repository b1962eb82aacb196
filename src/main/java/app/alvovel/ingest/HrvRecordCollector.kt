package app.alvovel.ingest

import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import app.alvovel.ingest.HealthConnectImporter.OriginPointValue

/**
 * Collects HRV-RMSSD instantaneous readings.
 * Origin is the reading's [DataOrigin.packageName]; a blank origin is bucketed as "unknown".
 */
internal class HrvRecordCollector(
    private val hrvRecords: ArrayList<OriginPointValue>,
) : (HeartRateVariabilityRmssdRecord) -> Unit {
    /**
     * Readings are appended unfiltered and in arrival order; range checks and per-origin selection
     * happen on the collected list, not here.
     */
    override fun invoke(r: HeartRateVariabilityRmssdRecord) {
        val obsOrigin = r.metadata.dataOrigin.packageName.ifBlank { "unknown" }
        hrvRecords += OriginPointValue(obsOrigin, r.time.epochSecond, r.heartRateVariabilityMillis)
    }
}
