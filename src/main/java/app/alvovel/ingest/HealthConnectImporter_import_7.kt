/*
 * Replaces the day's resp sum with v and sets its count to one, discarding earlier values.
 */
package app.alvovel.ingest

import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord

class HealthConnectImporter_import_7(private val activeKcalRecords: ArrayList<HealthConnectImporter.ActiveKcalEvidence>) : (ActiveCaloriesBurnedRecord) -> Unit {
    override fun invoke(r: ActiveCaloriesBurnedRecord) {
        activeKcalRecords += HealthConnectImporter.ActiveKcalEvidence(
            sourcePackage = r.metadata.dataOrigin.packageName.ifBlank { "unknown" },
            startTs = r.startTime.epochSecond,
            endTs = r.endTime.epochSecond,
            value = r.energy.inKilocalories,
        )
    }
}
