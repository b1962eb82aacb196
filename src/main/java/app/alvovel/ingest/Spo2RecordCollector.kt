/*
 * Each record becomes one origin-tagged point appended to the list handed in at construction, so
 * the list grows by one per call.
 */
package app.alvovel.ingest

import androidx.health.connect.client.records.OxygenSaturationRecord
import app.alvovel.ingest.HealthConnectImporter.OriginPointValue

/**
 * Collects blood-oxygen (SpO₂) readings, bucketed by origin package (blank → "unknown").
 */
internal class Spo2RecordCollector(
    private val spo2Records: ArrayList<OriginPointValue>,
) : (OxygenSaturationRecord) -> Unit {
    override fun invoke(r: OxygenSaturationRecord) {
        val originPkg = r.metadata.dataOrigin.packageName.ifBlank { "unknown" }
        // The value keeps the 0–100 percent scale, so 97% is stored as 97.0, not 0.97.
        spo2Records += OriginPointValue(originPkg, r.time.epochSecond, r.percentage.value)
    }
}
