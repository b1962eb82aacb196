/*
 * Runs a request synchronously on the shared HTTP client and returns its body as JSON, turning an
 * unsuccessful status into an exception with a readable message.
 */
package app.alvovel.cloud

import okhttp3.Request
import org.json.JSONObject

internal fun executeJsonBody(request: Request): JSONObject {
    AlvovelCloudAccount.http.newCall(request).execute().use { r ->
        val body = r.body?.string()
        // An unparsable or missing body is treated as an empty object
        val json = runCatching { JSONObject(body ?: "") }.getOrElse { JSONObject() }
        if (!r.isSuccessful) {
            // Takes error.message when error is an object, else a top-level error string; absent
            // values come back empty, so the next line falls back to text such as "Request failed
            // (500)".
            val msg = json.optJSONObject("error")?.optString("message") ?: json.optString("error")
            val rawError = msg.ifBlank { "Request failed (${r.code})" }
            throw IllegalStateException(AlvovelCloudAccount.friendlyError(rawError))
        }
        return json
    }
}
