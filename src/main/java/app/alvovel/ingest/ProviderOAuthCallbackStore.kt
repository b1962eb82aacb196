/*
 * Keeps the latest callback per provider in encrypted preferences, as a JSON string under the
 * provider's enum name, so a new save for that provider replaces the old one. read rebuilds the
 * callback, consume reads and then deletes it, and clear deletes it without reading.
 */
package app.alvovel.ingest

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import org.json.JSONObject

object ProviderOAuthCallbackStore {
    private const val FILE_NAME = "alvovel_provider_oauth_callbacks"

    /**
     * The encrypted preferences and master key are built again on every call rather than held.
     */
    private fun prefs(ctx: Context) = EncryptedSharedPreferences.create(
        ctx.applicationContext,
        FILE_NAME,
        MasterKey.Builder(ctx.applicationContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    fun save(ctx: Context, callback: ProviderOAuthCallback) {
        // apply writes to disk asynchronously, so a read straight after save sees the in-memory
        // value while the disk write may still be pending.
        prefs(ctx).edit().putString(
            callback.provider.name,
            JSONObject()
                .put("code", callback.code)
                .put("state", callback.state)
                .put("error", callback.error)
                .put("errorDescription", callback.errorDescription)
                .put("brokerStatus", callback.brokerStatus)
                .put("brokerMessage", callback.brokerMessage)
                .put("rawUri", callback.rawUri)
                .put("receivedAtEpochSec", System.currentTimeMillis() / 1_000L)
                .toString(),
        ).apply()
    }

    fun read(ctx: Context, provider: ProviderId): ProviderOAuthCallback? {
        val raw = prefs(ctx).getString(provider.name, null) ?: return null
        // Unparseable JSON yields null instead of an exception, and a missing rawUri becomes an
        // empty string because optString falls back to it.
        return runCatching {
            val obj = JSONObject(raw)
            // Blank values and the literal "null" are treated as absent.
            ProviderOAuthCallback(
                provider = provider,
                code = obj.optString("code").takeIf { it.isNotBlank() && it != "null" },
                state = obj.optString("state").takeIf { it.isNotBlank() && it != "null" },
                error = obj.optString("error").takeIf { it.isNotBlank() && it != "null" },
                errorDescription = obj.optString("errorDescription").takeIf { it.isNotBlank() && it != "null" },
                brokerStatus = obj.optString("brokerStatus").takeIf { it.isNotBlank() && it != "null" },
                brokerMessage = obj.optString("brokerMessage").takeIf { it.isNotBlank() && it != "null" },
                rawUri = obj.optString("rawUri"),
            )
        }.getOrNull()
    }

    /**
     * clear runs only when read returned a callback, so an entry that fails to parse stays stored.
     */
    fun consume(ctx: Context, provider: ProviderId): ProviderOAuthCallback? =
        read(ctx, provider)?.also { clear(ctx, provider) }

    fun clear(ctx: Context, provider: ProviderId) {
        prefs(ctx).edit().remove(provider.name).apply()
    }
}
