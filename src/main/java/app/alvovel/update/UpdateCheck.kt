/*
 * Asks a release server for the latest Android build and decides whether it is newer than the
 * running app. check runs on the IO dispatcher and fetches JSON with eight-second connect and read
 * timeouts. It hands the body to parseRelease, then compares integer version codes, or dotted
 * version names through isNewer when no code is given. Any exception, non-200 status or rejected
 * payload becomes Result.Failed.
 */
package app.alvovel.update

import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object UpdateCheck {
    /**
     * Available exposes the release's version, APK link and English notes directly; UpToDate
     * carries the server's version, not the installed one.
     */
    sealed interface Result {
        data class Available(val release: Release) : Result {
            val version: String get() = release.version
            val url: String get() = release.apkUrl
            val notes: String get() = release.notes
        }
        data class UpToDate(val version: String) : Result
        object NotConfigured : Result
        object Failed : Result
    }

    data class Release(
        val version: String,
        val versionCode: Int,
        val title: String,
        val titleFr: String?,
        val notes: String,
        val notesFr: String?,
        val apkUrl: String,
        val pageUrl: String,
        val sha256: String?,
    )

    const val ENDPOINT = "https://release-host.example/v1/public/releases/latest"

    /** The `alvovel.updateEndpoint` system property points the check at another server, such as one on this machine. */
    private val endpoint: String get() = System.getProperty("alvovel.updateEndpoint") ?: ENDPOINT

    suspend fun check(currentVersion: String, currentVersionCode: Int? = null): Result =
        withContext(Dispatchers.IO) {
            runCatching {
                val conn = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 8_000
                    readTimeout = 8_000
                    useCaches = false
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("Cache-Control", "no-cache")
                    setRequestProperty("Pragma", "no-cache")
                    setRequestProperty("User-Agent", "Alvovel-Android/$currentVersion")
                }
                try {
                    // The early return still passes through finally, so the connection is
                    // disconnected on every path.
                    if (conn.responseCode != 200) return@runCatching Result.Failed
                    val body = conn.inputStream.bufferedReader().use { it.readText() }
                    val release = parseRelease(body) ?: return@runCatching Result.Failed
                    // A supplied version code decides on its own: server code 42 against installed
                    // 41 is Available even when the names compare equal.
                    if (currentVersionCode != null) {
                        if (release.versionCode > currentVersionCode) Result.Available(release)
                        else Result.UpToDate(release.version)
                    } else if (isNewer(release.version, currentVersion)) Result.Available(release)
                    else Result.UpToDate(release.version)
                } finally {
                    conn.disconnect()
                }
            }.getOrElse { Result.Failed }
        }

    internal fun parseRelease(body: String): Release? = runCatching {
        val root = JSONObject(body)
        // Missing ok or any platform other than android yields null before the required fields are
        // read.
        if (!root.optBoolean("ok", false) || root.optString("platform") != "android") return null
        val version = root.getString("versionName").trim()
        val versionCode = root.getInt("versionCode")
        val apk = root.getString("apkUrl").trim()
        val page = root.getString("pageUrl").trim()
        // Rejects blank names, non-positive codes and links that fail trustedAlvovelUrl; only the
        // download link must also end in .apk.
        if (version.isBlank() || versionCode <= 0 || !trustedAlvovelUrl(apk, requireApk = true) || !trustedAlvovelUrl(page, requireApk = false)) return null
        // A blank title falls back to the default text, and the checksum is kept only when it is
        // exactly 64 hex characters, otherwise null.
        Release(
            version = version,
            versionCode = versionCode,
            title = root.optString("title", "Alvovel update").trim().ifBlank { "Alvovel update" },
            titleFr = root.optString("titleFr").trim().takeIf { it.isNotBlank() },
            notes = parseNotes(root, "summary").orEmpty(),
            notesFr = parseNotes(root, "summaryFr"),
            apkUrl = apk,
            pageUrl = page,
            sha256 = root.optString("sha256").trim().takeIf { Regex("[a-fA-F0-9]{64}").matches(it) },
        )
    }.getOrNull()

    // Joins at most four non-blank lines of a JSON string array; null when nothing is left.
    private fun parseNotes(root: JSONObject, key: String): String? {
        val arr = root.optJSONArray(key) ?: return null
        return List(arr.length()) { arr.optString(it).trim() }
            .filter(String::isNotBlank).take(4).joinToString("\n").takeIf(String::isNotBlank)
    }

    internal fun trustedAlvovelUrl(value: String, requireApk: Boolean): Boolean = runCatching {
        val uri = URI(value)
        // Lowercasing lets mixed-case hosts match; a URI with no host gives null, which is not in
        // the set. Malformed strings throw and become false.
        val host = uri.host?.lowercase()
        uri.scheme.equals("https", true) && host in setOf("release-host.example", "www.release-host.example") && (!requireApk || uri.path.lowercase().endsWith(".apk"))
    }.getOrDefault(false)

    /**
     * Compares numeric segments left to right, treating missing ones as zero: 1.10 against 1.9
     * gives 10 > 9, so true; 1.2 against 1.2.0 is equal, so false.
     */
    fun isNewer(latest: String, current: String): Boolean {
        val l = segments(latest)
        val c = segments(current)
        for (i in 0 until maxOf(l.size, c.size)) {
            val a = l.getOrElse(i) { 0 }
            val b = c.getOrElse(i) { 0 }
            if (a != b) return a > b
        }
        return false
    }
    /**
     * Drops one leading v or V and keeps every digit run, so v2.3-beta4 gives 2, 3, 4; runs too
     * large for Int are skipped.
     */
    private fun segments(s: String) = Regex("\\d+").findAll(s.trim().removePrefix("v").removePrefix("V"))
        .mapNotNull { it.value.toIntOrNull() }.toList()
}
