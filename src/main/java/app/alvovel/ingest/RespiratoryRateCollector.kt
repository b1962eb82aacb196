/*
 * Each call adds one point, timestamped in epoch seconds, to the caller-supplied list; nothing is
 * filtered or aggregated here.
 */
package app.alvovel.ingest

import androidx.health.connect.client.records.RespiratoryRateRecord
import app.alvovel.ingest.HealthConnectImporter.OriginPointValue

/**
 * Collects respiratory-rate (breaths/min) readings, bucketed by origin package (blank → "unknown").
 */
internal class RespiratoryRateCollector(
    private val respRecords: ArrayList<OriginPointValue>,
) : (RespiratoryRateRecord) -> Unit {
    override fun invoke(r: RespiratoryRateRecord) {
        val originPkg = r.metadata.dataOrigin.packageName.ifBlank { "unknown" }
        // The rate is stored as given, in breaths per minute, with no range check.
        respRecords += OriginPointValue(originPkg, r.time.epochSecond, r.rate)
    }
}
