/*
 * Stores a per-provider connected flag and connection time in one private SharedPreferences file,
 * with keys built from the enum name plus a suffix. Each method goes through the application
 * context, so any Context reaches the same store. setConnected stamps the time when connecting and
 * removes it when disconnecting; clear removes both keys. The readers return false and 0L when
 * nothing is stored.
 */
package app.alvovel.ingest

import android.content.Context

/**
 * Small local flag for provider-cloud connection state owned by a Alvovel backend connector.
 * Android OAuth tokens, refresh tokens, partner secrets, and provider client secrets never belong
 * in this store.
 */
object ProviderBrokerStatusStore {
    private const val PREFS = "alvovel_provider_broker_status"

    fun isConnected(context: Context, provider: ProviderId): Boolean =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean("${provider.name}.connected", false)

    fun setConnected(context: Context, provider: ProviderId, connected: Boolean) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("${provider.name}.connected", connected)
            .apply {
                // The Kotlin apply block edits the same Editor before the final Editor.apply(), so
                // the timestamp change is written together with the flag.
                if (connected) {
                    putLong("${provider.name}.connectedAt", System.currentTimeMillis())
                } else {
                    remove("${provider.name}.connectedAt")
                }
            }
            .apply()
    }

    fun clear(context: Context, provider: ProviderId) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove("${provider.name}.connected")
            .remove("${provider.name}.connectedAt")
            .apply()
    }

    fun connectedAt(context: Context, provider: ProviderId): Long =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getLong("${provider.name}.connectedAt", 0L)
}
