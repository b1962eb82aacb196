package app.alvovel.ingest

import android.content.Context

/**
 * User-provided OAuth app credentials, stored per provider and preferred over
 * the built-in client IDs.
 */
object ProviderRuntimeClientConfig {
    private const val PREFS = "alvovel_provider_client_ids"

    /**
     * Returns null when neither a stored nor a built-in ID exists; a blank stored value falls
     * through to the built-in one.
     */
    fun clientId(context: Context, provider: ProviderId): String? =
        runtimeClientId(context, provider) ?: ProviderClientConfig.clientId(provider)

    /** Configured but not necessarily credentialed; the caller must perform live auth to know. */
    fun isConfigured(context: Context, provider: ProviderId): Boolean = clientId(context, provider) != null

    /**
     * Stored trimmed, but a blank value is still written; reads treat it as absent.
     */
    fun setClientId(context: Context, provider: ProviderId, clientId: String) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(provider.name, clientId.trim()).apply()
    }

    fun clearClientId(context: Context, provider: ProviderId) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().remove(provider.name).apply()
    }

    /**
     * Trims again and drops blank values, so whitespace-only entries never shadow the built-in ID.
     */
    private fun runtimeClientId(context: Context, provider: ProviderId): String? {
        val value = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(provider.name, null)
        return value?.trim()?.takeIf(String::isNotBlank)
    }
}
