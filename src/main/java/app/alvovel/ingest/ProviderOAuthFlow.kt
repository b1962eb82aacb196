/*
 * Runs an OAuth authorization-code flow for a provider listed in ProviderCatalog. prepare builds
 * the browser URL and saves the state and code verifier in ProviderOAuthSessionStore. exchangeCode
 * reads that saved session and clears it, then checks the returned state and posts the code to the
 * token endpoint. It turns the JSON reply into a ProviderTokenSet and saves it in
 * ProviderTokenStore. prepare must therefore run before exchangeCode, and each saved session can
 * be used once.
 */
package app.alvovel.ingest

import android.content.Context
import android.net.Uri
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Authorization-code flow with PKCE for a provider's OAuthProviderConfig: prepares the browser
 * launch (state and verifier kept in ProviderOAuthSessionStore) and trades the returned code for
 * tokens kept in ProviderTokenStore.
 */
object ProviderOAuthFlow {
    /**
     * One client shared by all token requests.
     */
    private val http = OkHttpClient()
    private val random = SecureRandom()

    /**
     * Throws when the provider is missing from the catalog or has no OAuth config.
     */
    private fun config(provider: ProviderId): OAuthProviderConfig =
        ProviderCatalog.providers.first { it.id == provider }.oauth
            ?: error("${provider.name} has no OAuth flow.")

    fun prepare(context: Context, provider: ProviderId): OAuthLaunch {
        val config = config(provider)
        val clientId = ProviderRuntimeClientConfig.clientId(context, provider)
            ?: error("No OAuth client ID is set for this provider in this build.")
        // The URL starts empty and is filled in below, because it needs this launch's state and
        // verifier.
        val launch = OAuthLaunch(
            authorizationUrl = "",
            codeVerifier = randomToken(64),
            state = randomToken(24),
        )
        val url = Uri.parse(config.authorizationEndpoint).buildUpon()
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("redirect_uri", config.redirectUri)
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("scope", config.scopes.joinToString(" "))
            .appendQueryParameter("state", launch.state)
            .apply {
                // The verifier is always generated and saved, but the challenge is sent only when
                // the provider uses PKCE.
                if (config.usesPkce) {
                    appendQueryParameter("code_challenge", challenge(launch.codeVerifier))
                    appendQueryParameter("code_challenge_method", "S256")
                }
                // Provider-specific parameters come after the standard ones.
                config.authorizationParams.forEach { (key, value) -> appendQueryParameter(key, value) }
            }
            .build()
            .toString()
        // The launch is saved before it is returned, so the callback can later be matched against
        // it.
        return launch.copy(authorizationUrl = url).also { ProviderOAuthSessionStore.save(context, provider, it) }
    }

    /**
     * Trades the code of a returned callback for tokens, once its state matches the session this
     * device started; the tokens are stored. A refused exchange throws with the reason.
     */
    fun exchangeCode(context: Context, provider: ProviderId, callback: ProviderOAuthCallback): ProviderTokenSet {
        val code = callback.code?.takeIf { it.isNotBlank() } ?: error("The authorization returned no code.")
        val session = ProviderOAuthSessionStore.read(context, provider)
            ?: error("No authorization was started on this device. Connect again.")
        // The session is cleared before the state check, so a callback that fails the check still
        // uses up the session and the user must connect again.
        ProviderOAuthSessionStore.clear(context, provider)
        if (session.state != callback.state) error("The authorization did not match the one this device started. Connect again.")
        val config = config(provider)
        val clientId = ProviderRuntimeClientConfig.clientId(context, provider)
            ?: error("No OAuth client ID is set for this provider in this build.")
        val body = FormBody.Builder()
            .add("grant_type", "authorization_code")
            .add("code", code)
            .add("redirect_uri", config.redirectUri)
            .add("client_id", clientId)
            .apply { if (config.usesPkce) add("code_verifier", session.codeVerifier) }
            .build()
        val request = Request.Builder().url(config.tokenEndpoint).post(body).build()
        // execute() is synchronous and blocks the calling thread until the response arrives.
        val tokens = http.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // Only the first 160 characters of the error body go into the message.
            if (!response.isSuccessful) error("Token request failed ${response.code}: ${text.take(160)}")
            val json = JSONObject(text)
            ProviderTokenSet(
                accessToken = json.getString("access_token"),
                refreshToken = json.optString("refresh_token").takeIf { it.isNotBlank() },
                expiresAtEpochSec = if (json.has("expires_in")) System.currentTimeMillis() / 1_000L + json.optLong("expires_in") else null,
                scope = json.optString("scope").takeIf { it.isNotBlank() },
                tokenType = json.optString("token_type").takeIf { it.isNotBlank() } ?: "Bearer",
            )
        }
        ProviderTokenStore.save(context, provider, tokens)
        return tokens
    }

    /**
     * Unpadded URL-safe Base64 of random bytes; 64 bytes give an 86-character verifier and 24
     * bytes give a 32-character state.
     */
    private fun randomToken(bytes: Int): String =
        Base64.encodeToString(ByteArray(bytes).also(random::nextBytes), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    /**
     * SHA-256 of the verifier's ASCII bytes, encoded as unpadded URL-safe Base64.
     */
    private fun challenge(verifier: String): String =
        Base64.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
        )
}
