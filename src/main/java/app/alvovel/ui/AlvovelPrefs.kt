package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences
import app.alvovel.ble.WhoopModel

/**
 * The app-wide preferences file, shared with BodySourcePolicyStore. Keys read directly elsewhere:
 * `alvovel.onboarded`, `alvovel.profile.name`, `alvovel.profile.email`, and the unit keys that
 * UnitPrefs reads.
 */
object AlvovelPrefs {
    private const val FILE = "alvovel_prefs"
    private const val KEY_UNIT_SYSTEM = "units.system"
    private const val KEY_TEMPERATURE = "units.temperature"
    private const val KEY_HC_LAST_SYNC = "alvovel.hcLastSync"
    private const val KEY_HC_AUTO_SYNC = "alvovel.hcAutoSync"
    private const val KEY_LAST_DEVICE_ADDRESS = "alvovel.lastDeviceAddress"
    private const val KEY_LAST_DEVICE_MODEL = "alvovel.lastDeviceModel"
    private const val KEY_PRIVATE_STRAP_RESEARCH = "alvovel.privateStrapResearch"
    private const val KEY_EFFORT_RESCORE_DONE = "alvovel.effortRescoreDone"

    fun of(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun setUnitSystem(context: Context, system: UnitSystem) {
        of(context).edit().putString(KEY_UNIT_SYSTEM, system.raw).apply()
    }

    /** Null clears the override, so the temperature follows the unit system again. */
    fun setTemperatureUnit(context: Context, unit: TemperatureUnit?) {
        val edit = of(context).edit()
        if (unit == null) edit.remove(KEY_TEMPERATURE) else edit.putString(KEY_TEMPERATURE, unit.raw)
        edit.apply()
    }

    fun setHcLastSync(context: Context, timestampMs: Long) {
        of(context).edit().putLong(KEY_HC_LAST_SYNC, timestampMs).apply()
    }

    /** 0 until a Health Connect sync has succeeded. */
    fun hcLastSync(context: Context): Long = of(context).getLong(KEY_HC_LAST_SYNC, 0L)

    /** Background Health Connect sync is on unless it has been switched off. */
    fun hcAutoSync(context: Context): Boolean = of(context).getBoolean(KEY_HC_AUTO_SYNC, true)

    fun setLastDevice(context: Context, address: String, model: WhoopModel) {
        of(context).edit()
            .putString(KEY_LAST_DEVICE_ADDRESS, address)
            .putString(KEY_LAST_DEVICE_MODEL, model.name)
            .apply()
    }

    /** The legacy strap research mode is off unless explicitly enabled. */
    fun privateStrapResearch(context: Context): Boolean =
        of(context).getBoolean(KEY_PRIVATE_STRAP_RESEARCH, false)

    fun effortRescoreDone(context: Context): Boolean = of(context).getBoolean(KEY_EFFORT_RESCORE_DONE, false)

    fun setEffortRescoreDone(context: Context) {
        of(context).edit().putBoolean(KEY_EFFORT_RESCORE_DONE, true).apply()
    }
}
