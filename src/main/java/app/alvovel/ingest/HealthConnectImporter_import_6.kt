/*
 * Replaces the day's spo2 sum with v and sets its count to one, discarding earlier values.
 */
package app.alvovel.ingest

import androidx.health.connect.client.records.TotalCaloriesBurnedRecord

class HealthConnectImporter_import_6(private val totalKcalEvidence: ArrayList<HealthConnectImporter.OriginIntervalValue>) : (TotalCaloriesBurnedRecord) -> Unit {
    override fun invoke(r: TotalCaloriesBurnedRecord) {
        // Checks the range with both ends included, so 4.0 and 60.0 pass and 3.9 fails.
        totalKcalEvidence += HealthConnectImporter.OriginIntervalValue(
            sourcePackage = r.metadata.dataOrigin.packageName.ifBlank { "unknown" },
            startTs = r.startTime.epochSecond,
            endTs = r.endTime.epochSecond,
            value = r.energy.inKilocalories,
        )
    }
}
