package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences

internal class TodayWorkspacePreferences(context: Context) {
    private val prefs = context.getSharedPreferences("alvovel_today_workspace", Context.MODE_PRIVATE)

    fun read(): List<TodayModuleId> {
        // With no saved list the defaults are returned and nothing is written.
        if (!prefs.contains(KEY_MODULES)) return defaultTodayModules
        // Data saved before a version key existed is treated as version 1.
        val version = prefs.getInt(KEY_VERSION, 1)
        val saved = prefs.getString(KEY_MODULES, null)
            .orEmpty()
            .split(',')
            .filter { it.isNotBlank() }
        val modules = normalizedTodayModules(saved)
        val migrated = migratedTodayModules(version, modules)
        // Persists only when migration changed the list, which also stamps version 2.
        if (migrated != modules) write(migrated)
        return migrated
    }

    fun write(modules: List<TodayModuleId>) {
        prefs.edit()
            .putInt(KEY_VERSION, 2)
            .putString(KEY_MODULES, modules.distinct().joinToString(",") { it.storageId })
            .apply()
    }

    private companion object {
        const val KEY_VERSION = "layout_version"
        const val KEY_MODULES = "ordered_modules"
    }
}

/** Every module, in the order Today shows them before the user changes it: the day's scores first. */
internal val defaultTodayModules: List<TodayModuleId> = listOf(
    TodayModuleId.RECOVERY,
    TodayModuleId.EXERTION,
    TodayModuleId.SLEEP,
    TodayModuleId.VITALS,
    TodayModuleId.MOVEMENT,
    TodayModuleId.CAPACITY,
    TodayModuleId.RECENT_WORKOUT,
    TodayModuleId.SEVEN_DAY,
)

/** The saved storage ids as modules, in saved order; unknown ids and repeats are dropped. */
internal fun normalizedTodayModules(saved: List<String>): List<TodayModuleId> =
    saved.mapNotNull { id -> TodayModuleId.entries.firstOrNull { it.storageId == id.trim() } }.distinct()

/**
 * A layout saved before version 2 gets the modules it did not know appended after its own order;
 * a version 2 layout is kept as saved, hidden modules included.
 */
internal fun migratedTodayModules(version: Int, modules: List<TodayModuleId>): List<TodayModuleId> =
    if (version >= 2) modules else modules + defaultTodayModules.filterNot { it in modules }
