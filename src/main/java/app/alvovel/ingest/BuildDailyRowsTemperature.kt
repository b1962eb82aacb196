/*
 * Works out a nightly skin-temperature deviation from one JSON payload and returns it as the only
 * field set in a DayValues. Nightly, baseline and direct readings are each found through
 * firstNumber over their own key lists. Both the direct reading and the derived difference pass
 * through normalizeTempDeviation. Each call also writes an info log line.
 */
package app.alvovel.ingest

import android.util.Log
import app.alvovel.ingest.GoogleHealthNativeImporter.DayValues
import app.alvovel.ingest.GoogleHealthNativeImporter.firstNumber
import app.alvovel.ingest.GoogleHealthNativeImporter.normalizeTempDeviation
import app.alvovel.ingest.GoogleHealthNativeImporter.payloadKeys
import app.alvovel.ingest.GoogleHealthNativeImporter.pointDay
import org.json.JSONObject

internal object BuildDailyRowsTemperature : (JSONObject) -> DayValues {
    override fun invoke(p: JSONObject) = run {
        val nightly = firstNumber(p, listOf("nightlyTemperatureCelsius", "nightlyTemperature", "skinTemperatureCelsius", "temperatureCelsius"))
        val baseline = firstNumber(p, listOf("baselineTemperatureCelsius", "baselineTemperature"))
        val direct = normalizeTempDeviation(firstNumber(p, listOf("deviationCelsius", "relativeCelsius", "temperatureDeviationCelsius", "nightlyRelative", "temperatureDelta")))
        val day = pointDay(p) ?: "none"
        // Prefer a reported deviation; otherwise derive it from nightly minus baseline.
        val computed = direct ?: normalizeTempDeviation(if (nightly != null && baseline != null) nightly - baseline else null)
        // Only the first eight payload keys are logged, and the day shows as none when pointDay
        // returns null.
        Log.i("AlvovelGoogleTemp", "payloadDay=$day nightly=$nightly baseline=$baseline direct=$direct computed=$computed keys=${payloadKeys(p).take(8).joinToString(",")}")
        DayValues(
            skinTempDevC = computed
        )
    }
}
