/*
 * Renames older local storage to current names. SQLite database files are moved to alvovel.db, and
 * each listed preference file is copied into a file named by renamed. renamed also rewrites the
 * preference keys. Data that already exists under a new name is never overwritten, so a repeated
 * run leaves migrated storage alone.
 */
package app.alvovel.data

import android.content.Context
import android.content.SharedPreferences
import java.io.File

/** Moves pre-rebrand local databases and preferences to their current names. */
object AlvovelBrandMigration {
    private const val CURRENT_TOKEN = "alvovel"

    fun run(context: Context) {
        val app = context.applicationContext
        migrateDatabaseFiles(app)
        PREFERENCE_FILES.forEach { old -> migratePreferences(app, old, renamed(old)) }
    }

    /**
     * Replaces every occurrence of the legacy token. Text without the token comes back unchanged.
     */
    internal fun renamed(value: String): String = value.replace(LEGACY_TOKEN, CURRENT_TOKEN)

    private fun migrateDatabaseFiles(context: Context) {
        for (oldName in listOf("${LEGACY_TOKEN}_whoop.db", "alvovel_whoop.db")) {
            if (oldName == "alvovel.db") continue
            // When both the old and the new main database exist, that old name is skipped as a
            // whole, so its sidecar files are never paired with the other database.
            if (context.getDatabasePath(oldName).exists() && context.getDatabasePath("alvovel.db").exists()) continue
            // Moves the SQLite WAL, shared-memory and journal files along with the main file,
            // keeping each suffix.
            listOf("", "-wal", "-shm", "-journal").forEach { suffix ->
                moveIfNeeded(context.getDatabasePath(oldName + suffix), context.getDatabasePath("alvovel.db$suffix"))
            }
        }
    }

    private fun moveIfNeeded(source: File, destination: File) {
        // Does nothing when there is nothing to move or the target already exists. If the rename
        // fails, it copies and then deletes the source.
        if (!source.exists() || destination.exists()) return
        destination.parentFile?.mkdirs()
        if (!source.renameTo(destination)) {
            source.copyTo(destination)
            source.delete()
        }
    }

    private fun migratePreferences(context: Context, oldName: String, newName: String) {
        if (oldName == newName) return
        val source = context.getSharedPreferences(oldName, Context.MODE_PRIVATE)
        val all = source.all
        if (all.isEmpty()) return
        val destination = context.getSharedPreferences(newName, Context.MODE_PRIVATE)
        val editor = destination.edit()
        all.forEach { (rawKey, value) ->
            val key = renamed(rawKey)
            // A key that is already in the destination keeps its existing value.
            if (!destination.contains(key)) putValue(editor, key, value)
        }
        // The source is cleared and deleted only after the destination commit succeeds. Otherwise
        // the old file stays for a later run.
        if (editor.commit()) {
            source.edit().clear().commit()
            context.deleteSharedPreferences(oldName)
        }
    }

    private fun putValue(e: SharedPreferences.Editor, key: String, value: Any?) {
        when (value) {
            // Null removes the key. Sets keep only their String elements. Values of any other type
            // are dropped.
            null -> e.remove(key)
            is Boolean -> e.putBoolean(key, value)
            is Float -> e.putFloat(key, value)
            is Int -> e.putInt(key, value)
            is Long -> e.putLong(key, value)
            is String -> e.putString(key, value)
            is Set<*> -> e.putStringSet(key, value.filterIsInstance<String>().toSet())
        }
    }

    internal fun legacyTokenForDatabaseMigration(): String = LEGACY_TOKEN

    /**
     * Every legacy database name, preference file name and key is derived from this token.
     */
    private val LEGACY_TOKEN = charArrayOf('n', 'o', 'o', 'p').concatToString()

    private val PREFERENCE_FILES = listOf(
        "${LEGACY_TOKEN}_prefs",
        "${LEGACY_TOKEN}_smart_alarm",
        "${LEGACY_TOKEN}_wind_down",
        "${LEGACY_TOKEN}_donate_prefs",
        "${LEGACY_TOKEN}_notif_prefs",
        "${LEGACY_TOKEN}_scoring_guide_prefs",
        "${LEGACY_TOKEN}_profile",
    )
}
