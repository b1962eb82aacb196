/*
 * Round-trips a single GoogleHealthNativeStatus through one JSON string in private shared
 * preferences. save serialises every field under one key, read parses it back field by field, and
 * markDisconnected builds a fresh status and hands it to save. read and save must use identical
 * key names, because a renamed key does not fail: it silently reads back as its default.
 */
package app.alvovel.ingest

import android.content.Context
import org.json.JSONObject

/**
 * Persists the latest Google Health connector status as JSON in shared preferences.
 * Unreadable or missing data falls back to the default status.
 */
object GoogleHealthNativeStatusStore {
    private const val FILE = "alvovel_google_health_native_status"
    private const val KEY = "latest"

    /**
     * A missing entry returns the no-argument status directly, and malformed JSON throws inside
     * runCatching and yields that same default. Absent individual keys fall back to the opt
     * defaults, so a stored object without "hrvDays" reads back with hrvDays = 0.
     */
    fun read(ctx: Context): GoogleHealthNativeStatus =
        runCatching {
            val raw = ctx.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY, null)
                ?: return GoogleHealthNativeStatus()
            val o = JSONObject(raw)
            GoogleHealthNativeStatus(
                lastSyncEpochMs = o.optLong("lastSyncEpochMs", 0L),
                message = o.optString("message", "Not synced"),
                apiDays = o.optInt("apiDays", 0),
                sleepDays = o.optInt("sleepDays", 0),
                spo2Days = o.optInt("spo2Days", 0),
                tempDays = o.optInt("tempDays", 0),
                hrvDays = o.optInt("hrvDays", 0),
                rhrDays = o.optInt("rhrDays", 0),
                respDays = o.optInt("respDays", 0),
                sleepReason = o.optString("sleepReason", ""),
                spo2Reason = o.optString("spo2Reason", ""),
                tempReason = o.optString("tempReason", ""),
                bodyModelReason = o.optString("bodyModelReason", ""),
            )
        }.getOrDefault(GoogleHealthNativeStatus())

    /**
     * Each call replaces the whole stored object. apply() updates the in-memory preferences at
     * once and writes to disk in the background, so a read that follows in the same process
     * already sees the new value.
     */
    fun save(ctx: Context, status: GoogleHealthNativeStatus) {
        val o = JSONObject()
            .put("lastSyncEpochMs", status.lastSyncEpochMs)
            .put("message", status.message)
            .put("apiDays", status.apiDays)
            .put("sleepDays", status.sleepDays)
            .put("spo2Days", status.spo2Days)
            .put("tempDays", status.tempDays)
            .put("hrvDays", status.hrvDays)
            .put("rhrDays", status.rhrDays)
            .put("respDays", status.respDays)
            .put("sleepReason", status.sleepReason)
            .put("spo2Reason", status.spo2Reason)
            .put("tempReason", status.tempReason)
            .put("bodyModelReason", status.bodyModelReason)
        ctx.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, o.toString())
            .apply()
    }

    /**
     * The disconnect time is stored as lastSyncEpochMs. The day counts are left to the
     * constructor's defaults, so the stored counts drop back even though imported history remains.
     */
    fun markDisconnected(ctx: Context) {
        save(
            ctx,
            GoogleHealthNativeStatus(
                lastSyncEpochMs = System.currentTimeMillis(),
                message = "Google Health disconnected. Imported history remains on this phone.",
                sleepReason = "Reconnect Google Health for new sleep data.",
                spo2Reason = "Reconnect Google Health for new SpO2 data.",
                tempReason = "Reconnect Google Health for new temperature data.",
                bodyModelReason = "No new Google Health rows will be imported while disconnected.",
            ),
        )
    }
}
