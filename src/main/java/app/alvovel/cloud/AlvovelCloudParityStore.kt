/*
 * Compares device-computed scores with those returned by the cloud and keeps only the latest
 * comparison in private shared preferences. save takes the "scores" and "scoreProvenance" objects
 * from both payloads and records each side's value and the delta for each score. It stores the
 * record as one JSON string under a single key. read parses that string back into an
 * AlvovelCloudParity, so both methods must use the same field names.
 */
package app.alvovel.cloud

import android.content.Context
import org.json.JSONObject
import kotlin.math.roundToInt

internal object AlvovelCloudParityStore {
    private const val PREFS = "alvovel_cloud_score_parity"
    private const val KEY = "latest"

    /**
     * Missing "scores" or "scoreProvenance" objects become empty objects, so every value and delta
     * is stored as null and every provenance as "unknown" instead of failing.
     */
    fun save(context: Context, client: JSONObject, server: JSONObject) {
        val clientScores = client.optJSONObject("scores") ?: JSONObject()
        val serverScores = server.optJSONObject("scores") ?: JSONObject()
        val provenance = server.optJSONObject("scoreProvenance") ?: JSONObject()
        val result = JSONObject()
            .put("day", server.optString("day"))
            .put("clientModelVersion", client.optInt("modelVersion"))
            .put("modelVersion", server.optInt("modelVersion"))
            .put("origin", server.optString("scoreOrigin", "unknown"))
            .put("recoveryProvenance", provenance.optString("recovery", "unknown"))
            .put("sleepProvenance", provenance.optString("sleep", "unknown"))
            .put("exertionProvenance", provenance.optString("exertion", "unknown"))
            .putNullable("recoveryDelta", delta(clientScores, serverScores, "recovery"))
            .putNullable("sleepDelta", delta(clientScores, serverScores, "sleep"))
            .putNullable("exertionDelta", delta(clientScores, serverScores, "exertion"))
            .putNullable("localRecovery", clientScores.numberOrNull("recovery"))
            .putNullable("cloudRecovery", serverScores.numberOrNull("recovery"))
            .putNullable("localSleep", clientScores.numberOrNull("sleep"))
            .putNullable("cloudSleep", serverScores.numberOrNull("sleep"))
            .putNullable("localExertion", clientScores.numberOrNull("exertion"))
            .putNullable("cloudExertion", serverScores.numberOrNull("exertion"))
            .put("updatedAtMs", System.currentTimeMillis())
        // apply() writes asynchronously, and because there is only one key, each save replaces the
        // previous record.
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, result.toString())
            .apply()
    }

    fun read(context: Context): AlvovelCloudParity? {
        val raw = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY, null) ?: return null
        // A stored string that is not valid JSON throws inside JSONObject(raw), and runCatching
        // turns that into null; missing fields fall back to "", 0, "unknown" or null.
        return runCatching {
            val json = JSONObject(raw)
            AlvovelCloudParity(
                day = json.optString("day"),
                clientModelVersion = json.optInt("clientModelVersion"),
                modelVersion = json.optInt("modelVersion"),
                origin = json.optString("origin", "unknown"),
                recoveryProvenance = json.optString("recoveryProvenance", "unknown"),
                sleepProvenance = json.optString("sleepProvenance", "unknown"),
                exertionProvenance = json.optString("exertionProvenance", "unknown"),
                recoveryDelta = json.numberOrNull("recoveryDelta"),
                sleepDelta = json.numberOrNull("sleepDelta"),
                exertionDelta = json.numberOrNull("exertionDelta"),
                localRecovery = json.numberOrNull("localRecovery"),
                cloudRecovery = json.numberOrNull("cloudRecovery"),
                localSleep = json.numberOrNull("localSleep"),
                cloudSleep = json.numberOrNull("cloudSleep"),
                localExertion = json.numberOrNull("localExertion"),
                cloudExertion = json.numberOrNull("cloudExertion"),
                updatedAtMs = json.optLong("updatedAtMs")
            )
        }.getOrNull()
    }

    // Cloud minus local score, rounded to two decimals; null when either side is missing.
    internal fun delta(client: JSONObject, server: JSONObject, key: String): Double? {
        val localValue = client.numberOrNull(key) ?: return null
        val cloudValue = server.numberOrNull(key) ?: return null
        // Example: cloud 72.346 and local 70.0 give 2.346, times 100 is 234.6, which rounds to 235
        // and becomes 2.35.
        return (cloudValue - localValue).times(100).roundToInt() / 100.0
    }

    /**
     * JSONObject.put with a null value removes the key, so JSONObject.NULL keeps the key present
     * as an explicit null, which numberOrNull reads back as null.
     */
    private fun JSONObject.putNullable(key: String, value: Any?): JSONObject =
        put(key, value ?: JSONObject.NULL)

    /**
     * Absent keys, JSON nulls and values that optDouble cannot read as a finite number all become
     * null, so NaN or infinity never reaches a delta.
     */
    private fun JSONObject.numberOrNull(key: String): Double? =
        if (!has(key) || isNull(key)) null else optDouble(key).takeUnless { it.isNaN() || it.isInfinite() }
}
