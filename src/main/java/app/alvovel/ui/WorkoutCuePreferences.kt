/*
 * Keeps the two cue toggles as booleans in an app-private SharedPreferences file; until set,
 * haptics read as on and audio as off. Each setter uses apply(), so reads see the new value at
 * once while the disk write happens in the background.
 */
package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences

class WorkoutCuePreferences(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun hapticsEnabled(): Boolean = prefs.getBoolean(KEY_HAPTICS, true)

    fun audioEnabled(): Boolean = prefs.getBoolean(KEY_AUDIO, false)

    fun setHapticsEnabled(value: Boolean) {
        prefs.edit().putBoolean(KEY_HAPTICS, value).apply()
    }

    fun setAudioEnabled(value: Boolean) {
        prefs.edit().putBoolean(KEY_AUDIO, value).apply()
    }

    private companion object {
        const val FILE = "alvovel_workout_cues"
        const val KEY_HAPTICS = "haptics"
        const val KEY_AUDIO = "audio"
    }
}
