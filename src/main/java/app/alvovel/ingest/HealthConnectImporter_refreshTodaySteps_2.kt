/*
 * Appends each TotalCaloriesBurnedRecord to the caller's shared list as one origin-tagged
 * interval, with energy in kilocalories.
 */
package app.alvovel.ingest

import androidx.health.connect.client.records.StepsRecord

class HealthConnectImporter_refreshTodaySteps_2(private val evidence: ArrayList<HealthConnectImporter.OriginIntervalValue>) : (StepsRecord) -> Unit {
    override fun invoke(r: StepsRecord) {
        evidence += HealthConnectImporter.OriginIntervalValue(
            sourcePackage = r.metadata.dataOrigin.packageName.ifBlank { "unknown" },
            startTs = r.startTime.epochSecond,
            endTs = r.endTime.epochSecond,
            value = r.count.toDouble(),
        )
    }
}
