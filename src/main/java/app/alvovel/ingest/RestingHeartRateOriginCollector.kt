/*
 * Turns each resting heart rate record into an origin point value and appends it to the list that
 * the caller supplies.
 */
package app.alvovel.ingest

import androidx.health.connect.client.records.RestingHeartRateRecord

internal class RestingHeartRateOriginCollector(
    private val rhrRecords: ArrayList<HealthConnectImporter.OriginPointValue>,
) : (RestingHeartRateRecord) -> Unit {
    override fun invoke(r: RestingHeartRateRecord) {
        // A blank origin package becomes "unknown", the time is cut to whole epoch seconds, and
        // the beats per minute become a Double.
        rhrRecords.add(
            HealthConnectImporter.OriginPointValue(
                packageName = r.metadata.dataOrigin.packageName.ifBlank { "unknown" },
                ts = r.time.epochSecond,
                value = r.beatsPerMinute.toDouble(),
            ),
        )
    }
}
