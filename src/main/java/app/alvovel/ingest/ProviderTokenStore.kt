/*
 * Persists one ProviderTokenSet per provider as a JSON string in encrypted shared preferences,
 * keyed by the provider's enum name. save writes it, read parses it back, and hasToken,
 * hasFreshToken and the clear methods build on those two. Each call opens the preferences afresh
 * through prefs.
 */
package app.alvovel.ingest

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import org.json.JSONObject

/** Encrypted token persistence for provider OAuth data. Never log token material. */
object ProviderTokenStore {
    private const val FILE_NAME = "alvovel_provider_tokens"
    /**
     * Tokens expiring within this many seconds of now count as stale, e.g. expiry 1000 at now 950
     * is not fresh, since 1000 is not above 1010.
     */
    private const val EXPIRY_GRACE_SECONDS = 60L

    private fun prefs(ctx: Context): SharedPreferences = EncryptedSharedPreferences.create(
        ctx.applicationContext,
        FILE_NAME,
        MasterKey.Builder(ctx.applicationContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    fun save(ctx: Context, provider: ProviderId, tokens: ProviderTokenSet) {
        val json = JSONObject()
            .put("accessToken", tokens.accessToken)
            .put("refreshToken", tokens.refreshToken)
            .put("expiresAtEpochSec", tokens.expiresAtEpochSec)
            .put("scope", tokens.scope)
            .put("tokenType", tokens.tokenType)
            .toString()
        prefs(ctx).edit().putString(provider.name, json).apply()
    }

    fun read(ctx: Context, provider: ProviderId): ProviderTokenSet? {
        // A missing entry gives null; malformed JSON or a missing accessToken also yields null
        // through runCatching rather than throwing.
        val raw = prefs(ctx).getString(provider.name, null) ?: return null
        return runCatching {
            val obj = JSONObject(raw)
            // Optional strings read back blank or as the text null are treated as absent, and
            // tokenType falls back to Bearer.
            ProviderTokenSet(
                accessToken = obj.getString("accessToken"),
                refreshToken = obj.optString("refreshToken").takeIf { it.isNotBlank() && it != "null" },
                expiresAtEpochSec = obj.optLongOrNull("expiresAtEpochSec"),
                scope = obj.optString("scope").takeIf { it.isNotBlank() && it != "null" },
                tokenType = obj.optString("tokenType").takeIf { it.isNotBlank() && it != "null" } ?: "Bearer",
            )
        }.getOrNull()
    }

    fun hasToken(ctx: Context, provider: ProviderId): Boolean = read(ctx, provider) != null

    fun hasFreshToken(ctx: Context, provider: ProviderId): Boolean =
        read(ctx, provider)?.let { isFresh(it) } == true

    /**
     * A token with no expiry time is always counted as fresh.
     */
    fun isFresh(token: ProviderTokenSet, nowEpochSec: Long = System.currentTimeMillis() / 1000L): Boolean =
        token.expiresAtEpochSec == null || token.expiresAtEpochSec > nowEpochSec + EXPIRY_GRACE_SECONDS

    fun clear(ctx: Context, provider: ProviderId) {
        prefs(ctx).edit().remove(provider.name).apply()
    }

    fun clearAll(ctx: Context) {
        prefs(ctx).edit().clear().apply()
    }

    /**
     * optLong alone would return 0 for a missing key, so presence is checked first to keep an
     * absent expiry null.
     */
    private fun JSONObject.optLongOrNull(name: String): Long? =
        if (has(name) && !isNull(name)) optLong(name) else null
}
