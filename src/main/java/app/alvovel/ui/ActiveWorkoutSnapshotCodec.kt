/*
 * Converts an ActiveWorkoutSnapshot to and from a versioned JSON string. encode writes optional
 * fields only when non-null and stores track points and pause windows as two-element arrays.
 * decode reverses this, skips malformed entries and replaces bad numbers, and returns null rather
 * than throwing on any parse failure.
 */
package app.alvovel.ui

import app.alvovel.analytics.RouteMath
import org.json.JSONArray
import org.json.JSONObject

object ActiveWorkoutSnapshotCodec {
    fun encode(snapshot: ActiveWorkoutSnapshot): String = JSONObject().apply {
        put("version", 1)
        put("startMs", snapshot.startMs)
        put("sportName", snapshot.sportName)
        put("gpsEnabled", snapshot.gpsEnabled)
        // Null optionals are left out rather than written as JSON null, so decode reads them as
        // absent.
        snapshot.startingDayExertion?.let { put("startingDayExertion", it) }
        put("distanceM", snapshot.distanceM)
        snapshot.paceSecPerKm?.let { put("paceSecPerKm", it) }
        snapshot.liveSourceName?.let { put("liveSourceName", it) }
        snapshot.pausedAtMs?.let { put("pausedAtMs", it) }
        put("track", JSONArray().apply { snapshot.track.forEach { put(JSONArray().put(it.lat).put(it.lon)) } })
        put("pauseWindows", JSONArray().apply {
            snapshot.pauseWindows.forEach { put(JSONArray().put(it.startMs).put(it.endMs)) }
        })
    }.toString()

    fun decode(raw: String): ActiveWorkoutSnapshot? = runCatching {
        val json = JSONObject(raw)
        // Because runCatching is inline, this return exits decode itself. A missing version reads
        // as 0 and is rejected.
        if (json.optInt("version", 0) != 1) return null
        val track = buildList {
            val arr = json.optJSONArray("track") ?: JSONArray()
            for (i in 0 until arr.length()) {
                // Entries that are not arrays, or are shorter than two, are skipped instead of
                // failing the whole snapshot.
                val pair = arr.optJSONArray(i) ?: continue
                if (pair.length() >= 2) add(RouteMath.LatLng(pair.getDouble(0), pair.getDouble(1)))
            }
        }
        val pauses = buildList {
            val arr = json.optJSONArray("pauseWindows") ?: JSONArray()
            for (i in 0 until arr.length()) {
                val pair = arr.optJSONArray(i) ?: continue
                if (pair.length() < 2) continue
                val start = pair.getLong(0); val end = pair.getLong(1)
                // Only windows with positive length are kept, so [5000, 5000] is dropped.
                if (end > start) add(WorkoutPauseWindow(start, end))
            }
        }
        // A missing startMs or sportName throws here, and runCatching turns that into a null
        // result.
        ActiveWorkoutSnapshot(
            startMs = json.getLong("startMs"),
            sportName = json.getString("sportName"),
            gpsEnabled = json.optBoolean("gpsEnabled", false),
            startingDayExertion = json.optNullableDouble("startingDayExertion"),
            track = track,
            distanceM = json.optDouble("distanceM", 0.0).takeIf { it.isFinite() && it >= 0 } ?: 0.0,
            paceSecPerKm = json.optNullableDouble("paceSecPerKm"),
            liveSourceName = json.optString("liveSourceName").takeIf(String::isNotBlank),
            pausedAtMs = json.optLong("pausedAtMs", 0L).takeIf { it > 0L },
            pauseWindows = pauses,
        )
    }.getOrNull()

    private fun JSONObject.optNullableDouble(key: String): Double? =
        if (!has(key) || isNull(key)) null else optDouble(key).takeIf { it.isFinite() }
}
