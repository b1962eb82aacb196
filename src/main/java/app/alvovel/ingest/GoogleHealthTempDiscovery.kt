/*
 * Probes the Google Health REST API to find which data-type names return temperature data, as a
 * diagnostic. probe checks the stored tokens first, then sends one request that lists data types
 * and one request for each candidate name. The calls run synchronously and in sequence, so probe
 * must run off the Android main thread. Each candidate becomes a row with its status code, point
 * count, top-level keys, temperature-like numeric values and a shortened sample. Network and parse
 * failures are turned into rows or hint strings rather than thrown.
 */
package app.alvovel.ingest

import android.content.Context
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

object GoogleHealthTempDiscovery {
    private const val BASE_URL = "https://health.googleapis.com/v4/users/me/dataTypes"
    /**
     * One client is shared by every request, so the list call and all candidate calls reuse its
     * connection pool.
     */
    private val http = OkHttpClient()

    /**
     * Each name produces exactly one row, in this order, whether or not the API recognises it.
     */
    private val candidates = listOf(
        "daily-sleep-temperature",
        "daily-sleep-temperature-derivations",
        "daily-skin-temperature",
        "daily-skin-temperature-derivations",
        "skin-temperature",
        "sleep-temperature",
        "body-temperature",
        "temperature",
        "temperature-delta",
        "body-temperature-summary",
        "skin-temperature-summary",
        "daily-temperature",
        "daily-body-temperature"
    )

    /**
     * tokenState is "missing", "expired" or "fresh". When the token check fails, listStatus is
     * "--" and no request is made.
     */
    fun probe(context: Context): GoogleHealthTempDiscoveryResult {
        val tokens = ProviderTokenStore.read(context, ProviderId.GOOGLE_HEALTH_FITBIT)
            ?: return GoogleHealthTempDiscoveryResult("missing", "--", "Connect Google Health first.", emptyList())
        if (!ProviderTokenStore.isFresh(tokens)) {
            return GoogleHealthTempDiscoveryResult("expired", "--", "Reconnect Google Health.", emptyList())
        }

        val listHint = fetchListHint(tokens.accessToken)
        return GoogleHealthTempDiscoveryResult(
            tokenState = "fresh",
            listStatus = listHint.first,
            listHint = listHint.second,
            rows = candidates.map { candidate ->
                fetchCandidate(tokens.accessToken, candidate)
            }
        )
    }

    private fun fetchListHint(accessToken: String): Pair<String, String> {
        val req = Request.Builder()
            .url(BASE_URL.toHttpUrl())
            .header("Authorization", "Bearer $accessToken")
            .header("Accept", "application/json")
            .get()
            .build()
        // The first element is the HTTP code as text, or "error" when the call throws.
        return runCatching {
            http.newCall(req).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                // A successful response yields up to ten distinct temperature-like names, in order
                // of first appearance. A failed one yields the first 140 characters of the body
                // instead.
                val hint = if (resp.isSuccessful) {
                    tempLikeTokens(body)
                        .take(10)
                        .joinToString(", ")
                        .ifBlank { "no temp-like names in list" }
                } else {
                    body.take(140).ifBlank { "no body" }
                }
                resp.code.toString() to hint
            }
        }.getOrElse {
            "error" to (it.message ?: "list failed")
        }
    }

    private fun fetchCandidate(accessToken: String, dataType: String): GoogleHealthTempProbeRow {
        // pageSize=5 keeps each probe small, so count reflects at most one returned page.
        val url = "$BASE_URL/${dataType}/dataPoints".toHttpUrl().newBuilder()
            .addQueryParameter("pageSize", "5")
            .build()
        val req = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $accessToken")
            .header("Accept", "application/json")
            .get()
            .build()
        return runCatching {
            http.newCall(req).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                // An error response still produces a row, carrying the code and a 180-character
                // excerpt of the body.
                if (!resp.isSuccessful) {
                    return@use GoogleHealthTempProbeRow(
                        dataType = dataType,
                        statusCode = resp.code,
                        count = 0,
                        keys = "--",
                        numericHints = "",
                        sample = body.take(180)
                    )
                }
                val json = JSONObject(body)
                val dataPoints: JSONArray = json.optJSONArray("dataPoints") ?: JSONArray()
                // Only the first point is inspected. On an empty or missing array this is null, so
                // keys become "--", hints stay empty and the sample comes from the whole response.
                val first = dataPoints.optJSONObject(0)
                val topKeys = first?.topKeys()?.take(14)?.joinToString(", ").orEmpty().ifBlank { "--" }
                val numericHints = first?.numericTempHints()?.take(8)?.joinToString(", ").orEmpty()
                GoogleHealthTempProbeRow(
                    dataType = dataType,
                    statusCode = resp.code,
                    count = dataPoints.length(),
                    keys = topKeys,
                    numericHints = numericHints,
                    sample = (first ?: json).sanitizeSample().take(220)
                )
            }
        }.getOrElse {
            // Status -1 marks an exception, which covers network errors and an unparseable success
            // body.
            GoogleHealthTempProbeRow(
                dataType = dataType,
                statusCode = -1,
                count = 0,
                keys = "--",
                numericHints = "",
                sample = it.message ?: "request failed"
            )
        }
    }

    /**
     * The character class excludes "/" and quotes, so "dataTypes/daily-skin-temperature" in the
     * body yields just "daily-skin-temperature".
     */
    private fun tempLikeTokens(raw: String): List<String> =
        Regex("[A-Za-z0-9_-]*(?:temp|temperature)[A-Za-z0-9_-]*", RegexOption.IGNORE_CASE)
            .findAll(raw)
            .map { it.value }
            .filter { it.length >= 4 }
            .distinct()
            .toList()

    private fun JSONObject.topKeys(): List<String> =
        keys().asSequence().toList()

    // Collects "path=value" entries for numeric values whose JSON path looks temperature-related.
    private fun JSONObject.numericTempHints(): List<String> {
        val out = mutableListOf<String>()
        // Paths join object keys with "." and array indexes with "[i]", for example
        // "value.readings[0].celsius". Numbers qualify if their path contains temp, celsius,
        // deviation or variation. Numeric strings qualify only if their path contains temp, so
        // {"deviation":"0.3"} is skipped while {"deviation":0.456} gives "deviation=0.46".
        fun walk(value: Any?, path: String) {
            when (value) {
                null, JSONObject.NULL -> Unit
                is Number -> {
                    val d = value.toDouble()
                    if (!d.isInfinite() && !d.isNaN() && path.lowercase(Locale.ROOT).let { it.contains("temp") || it.contains("celsius") || it.contains("deviation") || it.contains("variation") }) {
                        out += "${path.ifBlank { "value" }}=${round2(d)}"
                    }
                }
                is String -> {
                    val d = value.toDoubleOrNull()
                    if (d != null && path.lowercase(Locale.ROOT).contains("temp")) {
                        out += "${path.ifBlank { "value" }}=${round2(d)}"
                    }
                }
                is JSONObject -> value.keys().forEach { key -> walk(value.opt(key), if (path.isBlank()) key else "$path.$key") }
                is JSONArray -> for (i in 0 until value.length()) walk(value.opt(i), "$path[$i]")
            }
        }
        walk(this, "")
        return out
    }

    private fun JSONObject.sanitizeSample(): String {
        var raw = toString()
        // Only string values under these two key spellings are masked, so the sample shown to the
        // user does not include them.
        raw = raw.replace(Regex("\"access_token\"\\s*:\\s*\"[^\"]+\""), "\"access_token\":\"redacted\"")
        raw = raw.replace(Regex("\"accessToken\"\\s*:\\s*\"[^\"]+\""), "\"accessToken\":\"redacted\"")
        return raw
    }

    /**
     * Math.rint rounds exact halves to even: 0.125 becomes 12.5 cents, then 12, then 0.12.
     */
    private fun round2(value: Double): Double =
        Math.rint(value * 100.0) / 100.0
}
