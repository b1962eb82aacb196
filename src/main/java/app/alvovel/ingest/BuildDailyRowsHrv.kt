/*
 * Builds a DayValues that sets only avgHrv from one JSON payload. It reads the number with
 * firstNumber over several key names, then rounds it with round1.
 */
package app.alvovel.ingest

import app.alvovel.ingest.GoogleHealthNativeImporter.DayValues
import app.alvovel.ingest.GoogleHealthNativeImporter.firstNumber
import app.alvovel.ingest.GoogleHealthNativeImporter.round1
import org.json.JSONObject

internal object BuildDailyRowsHrv : (JSONObject) -> DayValues {
    override fun invoke(p: JSONObject) = run {
        // The key list mixes average and deep-sleep RMSSD names with generic ones such as millis
        // and value. This order is the one passed to firstNumber.
        val rmssd = round1(
            firstNumber(
                p,
                listOf(
                    "averageHeartRateVariabilityMilliseconds",
                    "deepSleepRootMeanSquareOfSuccessiveDifferencesMilliseconds",
                    "rmssdMillis",
                    "rmssdMs",
                    "millis",
                    "value"
                )
            )
        )
        DayValues(
            avgHrv = rmssd
        )
    }
}
