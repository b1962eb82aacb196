/*
 * Stores at most one active-workout snapshot as a codec-encoded string under a single private
 * preferences key. read yields null when the key is absent or decoding fails.
 */
package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences

/** Keeps the recoverable active-workout session in SharedPreferences. */
class ActiveWorkoutSessionStore(context: Context) {
    private val prefs = context.getSharedPreferences("alvovel_active_workout", Context.MODE_PRIVATE)

    fun read(): ActiveWorkoutSnapshot? = prefs.getString(KEY, null)?.let(ActiveWorkoutSnapshotCodec::decode)

    fun save(snapshot: ActiveWorkoutSnapshot) {
        // apply writes asynchronously and replaces any earlier saved snapshot.
        prefs.edit().putString(KEY, ActiveWorkoutSnapshotCodec.encode(snapshot)).apply()
    }

    fun clear() {
        prefs.edit().remove(KEY).apply()
    }

    private companion object {
        const val KEY = "active_session_v1"
    }
}
