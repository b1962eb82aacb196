/*
 * Reads and writes the background body sync status in private shared preferences under two fixed
 * keys.
 */
package app.alvovel.sync

import android.content.Context

object BackgroundBodySyncStatusStore {
    private const val PREFS = "alvovel_background_body_sync"

    fun read(context: Context): BackgroundBodySyncStatus {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return BackgroundBodySyncStatus(
            lastSuccessEpochMs = prefs.getLong("last_success", 0L),
            message = prefs.getString("message", "").orEmpty()
        )
    }

    fun save(context: Context, epochMs: Long, message: String) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putLong("last_success", epochMs)
            .putString("message", message.take(300))
            .apply()
    }
}
