/*
 * Each weight record updates its own day's accumulator, but only when its timestamp is not older
 * than the one already stored.
 */
package app.alvovel.ingest

import androidx.health.connect.client.records.WeightRecord
import app.alvovel.ingest.HealthConnectImporter.DayAcc
import java.time.ZoneId

/**
 * Collects latest WeightRecord per day: the most-recent reading per calendar day wins.
 */
internal class WeightCollector(
    private val zone: ZoneId,
    private val dayAccs: HashMap<String, DayAcc>,
) : (WeightRecord) -> Unit {
    override fun invoke(r: WeightRecord) {
        val d = dayOf(zone, r.time)
        val acc = dayAccs.bucket(d)
        // An equal timestamp still replaces the stored weight, so the record processed later wins
        // ties.
        if (r.time.epochSecond >= acc.weightTs) {
            // The weight is converted to kilograms, whatever unit the record was written in.
            acc.weightKg = r.weight.inKilograms
            acc.weightTs = r.time.epochSecond
        }
    }
}
