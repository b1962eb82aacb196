/*
 * Each call appends exactly one origin-tagged point to the list passed in at construction, so the
 * caller-owned list grows by one entry per record.
 */
package app.alvovel.ingest

import androidx.health.connect.client.records.BodyTemperatureRecord
import app.alvovel.ingest.HealthConnectImporter.OriginPointValue

/**
 * Collects body-temperature readings in °C, bucketed by origin package (blank → "unknown").
 */
internal class BodyTemperatureCollector(
    private val tempRecords: ArrayList<OriginPointValue>,
) : (BodyTemperatureRecord) -> Unit {
    override fun invoke(r: BodyTemperatureRecord) {
        // Whitespace-only package names also become "unknown" and share that bucket.
        val originPkg = r.metadata.dataOrigin.packageName.ifBlank { "unknown" }
        tempRecords += OriginPointValue(originPkg, r.time.epochSecond, r.temperature.inCelsius)
    }
}
