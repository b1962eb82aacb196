/*
 * Turns one JSON payload into a DayValues that sets only restingHr, so every other field keeps its
 * default.
 */
package app.alvovel.ingest

import app.alvovel.ingest.GoogleHealthNativeImporter.DayValues
import app.alvovel.ingest.GoogleHealthNativeImporter.firstNumber
import app.alvovel.ingest.GoogleHealthNativeImporter.roundInt
import org.json.JSONObject

internal object BuildDailyRowsHeartRate : (JSONObject) -> DayValues {
    override fun invoke(p: JSONObject) = run {
        // Candidate key names are passed to firstNumber in this order, with generic value last.
        val bpm = roundInt(firstNumber(p, listOf("beatsPerMinute", "bpm", "value")))
        DayValues(
            restingHr = bpm
        )
    }
}
