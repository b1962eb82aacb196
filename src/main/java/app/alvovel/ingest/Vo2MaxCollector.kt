/*
 * Updates a map of per-day accumulators, replacing a day's VO2max only when the reading is at
 * least as recent.
 */
package app.alvovel.ingest

import androidx.health.connect.client.records.Vo2MaxRecord
import app.alvovel.ingest.HealthConnectImporter.DayAcc
import java.time.ZoneId

/** Keeps the latest VO2max reading per calendar day. */
internal class Vo2MaxCollector(
    private val zone: ZoneId,
    private val dayAccs: HashMap<String, DayAcc>,
) : (Vo2MaxRecord) -> Unit {
    override fun invoke(r: Vo2MaxRecord) {
        val d = dayOf(zone, r.time)
        val acc = dayAccs.bucket(d)
        // An equal timestamp still overwrites, so among same-second readings the one processed
        // last wins.
        if (r.time.epochSecond >= acc.vo2maxTs) {
            acc.vo2max = r.vo2MillilitersPerMinuteKilogram
            acc.vo2maxTs = r.time.epochSecond
        }
    }
}
