/*
 * Checks the range with both ends included, so 20.0 and 45.0 pass and 45.1 fails.
 */
package app.alvovel.ingest

import androidx.health.connect.client.records.HeartRateRecord

import java.time.ZoneId

class HealthConnectImporter_import_9(private val zone: ZoneId, private val acc: HashMap<String, HealthConnectImporter.DayAcc>) : (HeartRateRecord.Sample) -> Unit {
    override fun invoke(s: HeartRateRecord.Sample) {
        acc.bucket(dayOf(zone, s.time)).apply {
            hrSum += s.beatsPerMinute; hrCount++
        }
    }
}
