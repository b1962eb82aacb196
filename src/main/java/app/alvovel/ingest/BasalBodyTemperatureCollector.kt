package app.alvovel.ingest

import androidx.health.connect.client.records.BasalBodyTemperatureRecord
import app.alvovel.ingest.HealthConnectImporter.OriginPointValue

/**
 * Collects basal body temperature readings in °C, bucketed by origin package (blank → "unknown").
 */
internal class BasalBodyTemperatureCollector(
    private val tempRecords: ArrayList<OriginPointValue>,
) : (BasalBodyTemperatureRecord) -> Unit {
    /**
     * Converted to Celsius here so later comparisons with body-temperature readings share one
     * unit.
     */
    override fun invoke(r: BasalBodyTemperatureRecord) {
        val originPkg = r.metadata.dataOrigin.packageName.ifBlank { "unknown" }
        tempRecords += OriginPointValue(originPkg, r.time.epochSecond, r.temperature.inCelsius)
    }
}
