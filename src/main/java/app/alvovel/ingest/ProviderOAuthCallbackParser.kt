/*
 * Turns a callback URI into a ProviderOAuthCallback, or null when the string is blank,
 * unparseable, of another scheme, or not an oauth path for a known provider. Route segments come
 * from the authority and path together, the slug is mapped to a provider, then the decoded query
 * fills the fields.
 */
package app.alvovel.ingest

import java.net.URI
import java.net.URLDecoder
import kotlin.text.Charsets

object ProviderOAuthCallbackParser {
    private const val CALLBACK_SCHEME = "app.alvovel"

    fun parse(rawUri: String?): ProviderOAuthCallback? {
        if (rawUri.isNullOrBlank()) return null
        val uri = runCatching { URI(rawUri) }.getOrNull() ?: return null
        if (uri.scheme != CALLBACK_SCHEME) return null
        val parts = listOfNotNull(uri.authority?.takeIf { it.isNotBlank() }) + uri.path.orEmpty()
            .split("/")
            .filter { it.isNotBlank() }
        if (parts.size < 2 || parts[0] != "oauth") return null
        val provider = providerForSlug(parts[1]) ?: return null
        val query = parseQuery(uri.rawQuery)
        return ProviderOAuthCallback(
            provider = provider,
            code = query["code"],
            state = query["state"],
            error = query["error"],
            errorDescription = query["error_description"],
            brokerStatus = query["broker"],
            brokerMessage = query["message"],
            rawUri = rawUri,
        )
    }

    /**
     * The slug is lowercased first, so "Fitbit" matches too, and all three slugs give one
     * provider.
     */
    private fun providerForSlug(slug: String): ProviderId? = when (slug.lowercase()) {
        "google-health",
        "fitbit",
        "google-health-fitbit",
        -> ProviderId.GOOGLE_HEALTH_FITBIT
        else -> null
    }

    private fun parseQuery(rawQuery: String?): Map<String, String> {
        if (rawQuery.isNullOrBlank()) return emptyMap()
        return rawQuery
            .split("&")
            .mapNotNull { part ->
                val key = part.substringBefore("=", missingDelimiterValue = "").takeIf { it.isNotBlank() }
                    ?: return@mapNotNull null
                val value = part.substringAfter("=", missingDelimiterValue = "")
                decode(key) to decode(value)
            }
            .toMap()
    }

    private fun decode(value: String): String =
        URLDecoder.decode(value, Charsets.UTF_8.name())
}
