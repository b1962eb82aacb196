/*
 * Builds a DayValues that sets only respRateBpm from one JSON payload, using firstNumber and then
 * round1.
 */
package app.alvovel.ingest

import app.alvovel.ingest.GoogleHealthNativeImporter.DayValues
import app.alvovel.ingest.GoogleHealthNativeImporter.firstNumber
import app.alvovel.ingest.GoogleHealthNativeImporter.round1
import org.json.JSONObject

internal object BuildDailyRowsRespiration : (JSONObject) -> DayValues {
    override fun invoke(p: JSONObject) = run {
        // Rate-specific key names come before the generic value key.
        val resp = round1(firstNumber(p, listOf("breathsPerMinute", "respiratoryRate", "value")))
        DayValues(
            respRateBpm = resp
        )
    }
}
