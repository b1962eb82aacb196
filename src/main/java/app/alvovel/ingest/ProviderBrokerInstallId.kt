package app.alvovel.ingest

import android.content.Context

import java.util.UUID

/**
 * Random installation handle for the provider broker, created once and kept in shared preferences.
 */
object ProviderBrokerInstallId {
    private const val PREFS = "alvovel_provider_broker"
    private const val KEY_INSTALL_ID = "install_id"

    fun get(context: Context): String {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A blank stored value counts as missing and gets replaced.
        prefs.getString(KEY_INSTALL_ID, null)?.takeIf { it.isNotBlank() }?.let { return it }
        return UUID.randomUUID().toString().also {
            // apply() persists in the background, while the new id is returned at once.
            prefs.edit().putString(KEY_INSTALL_ID, it).apply()
        }
    }
}
