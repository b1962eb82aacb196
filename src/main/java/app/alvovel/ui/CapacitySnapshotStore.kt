/*
 * Holds one day's snapshot in a private preferences file; each settle overwrites the previous
 * day's values. Instances are created only through from, which wraps the application context.
 */
package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences
import app.alvovel.analytics.CapacityModel

/**
 * Persists the settled capacity and nap minutes for a day, tagged with the
 * model version.
 */
class CapacitySnapshotStore private constructor(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * The state passes through unchanged, and a null nap value is stored as 0. The write uses
     * apply, so it reaches disk asynchronously.
     */
    @Synchronized
    fun settle(day: String, next: CapacityModel.State): CapacityModel.State {
        persist(day, next.capacityPct, next.napSleepMinutes ?: 0.0)
        return next
    }

    /**
     * Capacity is clamped to 0–100 and nap minutes to no less than 0 before being stored as
     * floats.
     */
    private fun persist(day: String, capacity: Double, napMinutes: Double) {
        prefs.edit()
            .putInt(KEY_VERSION, VERSION)
            .putString(KEY_DAY, day)
            .putFloat(KEY_CAPACITY, capacity.coerceIn(0.0, 100.0).toFloat())
            .putFloat(KEY_NAP_MINUTES, napMinutes.coerceAtLeast(0.0).toFloat())
            .apply()
    }

    companion object {
        fun from(context: Context): CapacitySnapshotStore =
            CapacitySnapshotStore(context)

        private const val PREFS = "alvovel_capacity_snapshot"
        private const val VERSION = 5
        private const val KEY_VERSION = "model_version"
        private const val KEY_DAY = "day"
        private const val KEY_CAPACITY = "capacity"
        private const val KEY_NAP_MINUTES = "nap_minutes"
    }
}
