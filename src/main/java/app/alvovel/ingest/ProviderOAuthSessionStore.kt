/*
 * Keeps one pending sign-in per provider: the state and code verifier from an OAuthLaunch plus the
 * save time in epoch seconds, as JSON in its own encrypted preferences file under the provider's
 * enum name. save replaces any earlier session for that provider, read rebuilds it and clear
 * removes it. Failures opening the store reach callers, as the declared exceptions say.
 */
package app.alvovel.ingest

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.IOException
import java.security.GeneralSecurityException
import org.json.JSONException
import org.json.JSONObject

object ProviderOAuthSessionStore {
    private const val FILE_NAME = "alvovel_provider_oauth_sessions"

    @Throws(IOException::class, GeneralSecurityException::class)
    private fun prefs(ctx: Context) = EncryptedSharedPreferences.create(
        ctx.applicationContext,
        FILE_NAME,
        MasterKey.Builder(ctx.applicationContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    @Throws(IOException::class, GeneralSecurityException::class, JSONException::class)
    fun save(ctx: Context, provider: ProviderId, launch: OAuthLaunch) {
        prefs(ctx).edit().putString(
            provider.name,
            JSONObject()
                .put("state", launch.state)
                .put("codeVerifier", launch.codeVerifier)
                .put("createdAtEpochSec", System.currentTimeMillis() / 1_000L)
                .toString(),
        ).apply()
    }

    @Throws(IOException::class, GeneralSecurityException::class)
    fun read(ctx: Context, provider: ProviderId): ProviderOAuthSession? {
        val raw = prefs(ctx).getString(provider.name, null) ?: return null
        // A missing state or codeVerifier makes getString throw, and that is caught here so read
        // returns null; only createdAtEpochSec has a fallback, 0.
        return runCatching {
            val obj = JSONObject(raw)
            ProviderOAuthSession(
                state = obj.getString("state"),
                codeVerifier = obj.getString("codeVerifier"),
                createdAtEpochSec = obj.optLong("createdAtEpochSec", 0L),
            )
        }.getOrNull()
    }

    @Throws(IOException::class, GeneralSecurityException::class)
    fun clear(ctx: Context, provider: ProviderId) {
        // Removing a provider with no stored session leaves the file unchanged.
        prefs(ctx).edit().remove(provider.name).apply()
    }
}
