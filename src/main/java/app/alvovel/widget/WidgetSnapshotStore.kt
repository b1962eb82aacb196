/*
 * Persists the widget's snapshot in private shared preferences and redraws every placed Glance
 * widget after each write. A push runs in a fixed order: PushGate must admit the snapshot, every
 * field is written, PushGate is told of the push, and only then are the widgets updated. The
 * widget reads its values back through load, so load and push must keep using the same keys.
 */
package app.alvovel.widget

import android.content.Context
import androidx.glance.appwidget.updateAll

/**
 * Keeps the widget's snapshot in prefs `alvovel_widget`, where the Glance widget reads it, and
 * redraws the widgets when [PushGate] admits a push.
 */
object WidgetSnapshotStore {
    private const val FILE = "alvovel_widget"
    private const val KEY_RECOVERY = "recoveryPct"
    private const val KEY_HEART_RATE = "heartRate"
    private const val KEY_BATTERY = "batteryPct"
    private const val KEY_CONNECTED = "connected"
    private const val KEY_UPDATED_AT = "updatedAtMs"

    /** Missing values read as null; nothing stored yet gives the empty default snapshot. */
    fun load(context: Context): WidgetSnapshot {
        val prefs = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        // getInt cannot return null, so the key's presence decides: a stored 0 reads as 0, while a
        // missing key reads as null and later shows as "--".
        fun int(key: String): Int? = if (prefs.contains(key)) prefs.getInt(key, 0) else null
        // connected defaults to false and updatedAtMs to 0 when nothing has been stored yet.
        return WidgetSnapshot(
            recoveryPct = int(KEY_RECOVERY),
            heartRate = int(KEY_HEART_RATE),
            batteryPct = int(KEY_BATTERY),
            connected = prefs.getBoolean(KEY_CONNECTED, false),
            updatedAtMs = prefs.getLong(KEY_UPDATED_AT, 0L),
        )
    }

    /** Stores [snapshot] and updates every placed widget; a push the gate refuses does nothing. */
    suspend fun push(context: Context, snapshot: WidgetSnapshot) {
        if (!PushGate.admit(snapshot)) return
        val edit = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
        // A null value removes the key rather than leaving the earlier number, so load returns
        // null for it afterwards.
        fun put(key: String, value: Int?) { if (value == null) edit.remove(key) else edit.putInt(key, value) }
        put(KEY_RECOVERY, snapshot.recoveryPct)
        put(KEY_HEART_RATE, snapshot.heartRate)
        put(KEY_BATTERY, snapshot.batteryPct)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the redraw below already sees the new values.
        edit.putBoolean(KEY_CONNECTED, snapshot.connected).putLong(KEY_UPDATED_AT, snapshot.updatedAtMs).apply()
        // The gate hears of a push only after that push has been written.
        PushGate.markPushed(snapshot)
        AlvovelGlanceWidget().updateAll(context)
    }
}
