/*
 * Reads an SpO2 figure from one JSON payload and returns a DayValues that sets only spo2Pct, after
 * passing it through normalizeSpo2.
 */
package app.alvovel.ingest

import app.alvovel.ingest.GoogleHealthNativeImporter.DayValues
import app.alvovel.ingest.GoogleHealthNativeImporter.firstNumber
import app.alvovel.ingest.GoogleHealthNativeImporter.normalizeSpo2
import org.json.JSONObject

internal object BuildDailyRowsSpo2 : (JSONObject) -> DayValues {
    override fun invoke(p: JSONObject) = run {
        // Percentage-style key names come before the generic avg and value keys.
        val spo2 = normalizeSpo2(firstNumber(p, listOf("averagePercentage", "percentage", "percent", "avg", "value")))
        DayValues(
            spo2Pct = spo2
        )
    }
}
