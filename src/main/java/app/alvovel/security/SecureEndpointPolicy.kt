/*
 * Validates remote endpoint strings: only a trimmed, parseable HTTPS URL that has a host and no
 * user info or fragment passes.
 */
package app.alvovel.security

import java.net.URI

object SecureEndpointPolicy {
    fun isSecureRemoteEndpoint(raw: String?): Boolean {
        val value = raw?.trim().orEmpty()
        if (value.isBlank()) return false
        // Unparseable input yields false instead of throwing.
        val uri = runCatching { URI(value) }.getOrNull() ?: return false
        return uri.scheme.equals("https", ignoreCase = true) &&
            !uri.host.isNullOrBlank() &&
            uri.userInfo == null &&
            uri.fragment == null
    }

    fun requireSecureRemoteEndpoint(raw: String?, label: String): String {
        val value = raw?.trim().orEmpty()
        require(isSecureRemoteEndpoint(value)) {
            "$label must be an HTTPS URL without embedded credentials or a fragment."
        }
        return value.trimEnd('/')
    }
}
