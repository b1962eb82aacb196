/*
 * Writes and reads a zip archive holding a manifest, a copy of the SQLite database, the portable
 * preference files as typed JSON, and the indexed photos; a bare database file is also accepted as
 * an older backup form. Export checkpoints the database, gathers photo rows and preferences, then
 * streams each entry through ZipOutputStream. Import reads the first bytes of the chosen file to
 * pick the legacy or archive path, then stages everything under cacheDir with count, size and path
 * limits and validates it. install keeps copies of the live database, the affected preference
 * files and the photo folder, swaps in the staged data, and puts those copies back if any step
 * throws.
 */
package app.alvovel.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Local, user-chosen, versioned backup and restore of the database, the portable
 * settings and the transformation photos.
 */
object DataBackup {
    /**
     * Written into the manifest on export; import requires this value and SCHEMA_VERSION to match
     * exactly before anything is installed.
     */
    private const val FORMAT = "alvovel-backup"
    private const val SCHEMA_VERSION = 2
    /**
     * Fixed entry names inside the archive; extractArchive requires all three, and
     * isSafeArchiveEntry accepts only these plus flat photos/ entries.
     */
    private const val MANIFEST_ENTRY = "manifest.json"
    private const val DATABASE_ENTRY = "database.sqlite"
    private const val PREFERENCES_ENTRY = "preferences.json"
    /**
     * Folder under filesDir that holds the live photos; capturePhotos exports only files whose
     * canonical parent is exactly this folder.
     */
    private const val PHOTO_DIRECTORY = "transformation_photos"

    /**
     * Per-entry limits applied by copyLimited: the database entry may reach 2 GiB, and every other
     * entry, including the manifest and preferences JSON, gets the 40 MiB photo limit; all
     * extracted bytes together are capped at 3 GiB.
     */
    private const val MAX_DATABASE_BYTES = 2L * 1024 * 1024 * 1024
    private const val MAX_PHOTO_BYTES = 40L * 1024 * 1024
    private const val MAX_TOTAL_BYTES = 3L * 1024 * 1024 * 1024
    /**
     * Counts every archive entry, whether or not it is extracted.
     */
    private const val MAX_ARCHIVE_ENTRIES = 512
    /**
     * Leading bytes every valid database file must start with; importFrom reads exactly this many
     * bytes to identify the file, and validateDatabase checks the staged copy against them.
     */
    private val SQLITE_MAGIC = byteArrayOf(
        0x53, 0x51, 0x4c, 0x69, 0x74, 0x65, 0x20, 0x66,
        0x6f, 0x72, 0x6d, 0x61, 0x74, 0x20, 0x33, 0x00,
    )
    /**
     * Shorter signature compared with the first bytes to recognise a zip archive.
     */
    private val ZIP_MAGIC = byteArrayOf(0x50, 0x4b, 0x03, 0x04)

    /** Preference files that are exported and may be restored from a backup. */
    internal val portablePreferenceFiles = setOf(
        "alvovel_athlete_goal", "alvovel_coach_cloud", "alvovel_coach_grounding",
        "alvovel_coach_notifications", "alvovel_healthspan_labs", "alvovel_labs", "alvovel_language",
        "alvovel_notif_prefs", "alvovel_nutrition_targets", "alvovel_performance_calibration",
        "alvovel_personal_experiments", "alvovel_personal_validation", "alvovel_prefs", "alvovel_profile",
        "alvovel_scoring_guide_prefs", "alvovel_shadow_models", "alvovel_smart_alarm", "alvovel_strength_draft",
        "alvovel_strength_programs", "alvovel_today_workspace", "alvovel_transformation",
        "alvovel_transformation_photos", "alvovel_wind_down", "alvovel_workout_cues",
    )

    /**
     * The manifest and the photo entries come from the same captured list, so every photos/ entry
     * has a matching manifest row. Throws IOException when no database exists or the destination
     * cannot be opened.
     */
    fun exportTo(context: Context, uri: Uri) {
        val app = context.applicationContext
        // Truncating the write-ahead log first folds pending writes into the main file, so copying
        // alvovel.db alone captures every committed row.
        WhoopDatabase.get(app).query("PRAGMA wal_checkpoint(TRUNCATE)", null).use { it.moveToFirst() }
        // Only the main database file is copied, which relies on the checkpoint above.
        val database = app.getDatabasePath("alvovel.db")
        if (!database.isFile) throw IOException("No database to export yet.")

        // Invalid rows and files outside the photo folder are dropped here, so the manifest lists
        // only files that exist.
        val photos = capturePhotos(app)
        val photoArray = JSONArray()
        // Each row stores only the file name, not the device path; import rebuilds the path under
        // its own photo folder.
        photos.forEach { photo ->
            photoArray.put(
                JSONObject()
                    .put("id", photo.id)
                    .put("date", photo.date)
                    .put("angle", photo.angle)
                    .put("file", photo.file.name)
            )
        }
        val manifest = JSONObject()
            .put("format", FORMAT)
            .put("schemaVersion", SCHEMA_VERSION)
            .put("database", DATABASE_ENTRY)
            .put("preferences", PREFERENCES_ENTRY)
            .put("photos", photoArray)
        // Every portable file is captured, even an empty one, so it still appears in the JSON and
        // an import will clear that file on the target device.
        val preferences = encodePreferences(capturePortablePreferences(app))

        // A null stream from the resolver falls through to the elvis at the end of the block and
        // becomes an IOException.
        app.contentResolver.openOutputStream(uri)?.use { raw ->
            ZipOutputStream(raw.buffered()).use { zip ->
                zip.writeText(MANIFEST_ENTRY, manifest.toString())
                zip.writeFile(DATABASE_ENTRY, database)
                zip.writeText(PREFERENCES_ENTRY, preferences)
                // Photos are stored flat under photos/ with the live file name, which is the same
                // name the manifest's file field holds for parsePhotos.
                photos.forEach { photo -> zip.writeFile("photos/${photo.file.name}", photo.file) }
            }
        } ?: throw IOException("Could not open the chosen file for writing.")
    }

    /**
     * Reads the header once, then reopens the URI for the chosen path, so the content must be
     * readable twice. Example: a 10-byte file gives signatureBytes 10; the remaining 6 bytes of
     * the buffer stay zero, so the 16-byte database match fails and only the 4-byte zip comparison
     * can succeed.
     */
    fun importFrom(context: Context, uri: Uri): ImportResult {
        val app = context.applicationContext
        val signature = ByteArray(SQLITE_MAGIC.size)
        val signatureBytes = try {
            // readFully keeps reading until the buffer is full or the stream ends, and returns the
            // count actually read.
            app.contentResolver.openInputStream(uri)?.use { input -> input.readFully(signature) }
                ?: return ImportResult.Failed("Could not open the chosen file.")
        } catch (e: IOException) {
            return ImportResult.Failed("Could not read the chosen file: ${e.message}")
        }
        // Fewer bytes than the shorter signature can match neither format.
        if (signatureBytes < ZIP_MAGIC.size) return ImportResult.Failed("That file is not a Alvovel backup.")
        return when {
            // The database signature is tested first; the two signatures begin with different
            // bytes, so at most one branch can match.
            signature.take(SQLITE_MAGIC.size).toByteArray().contentEquals(SQLITE_MAGIC) ->
                importLegacyDatabase(app, uri)
            signature.take(ZIP_MAGIC.size).toByteArray().contentEquals(ZIP_MAGIC) ->
                importArchive(app, uri)
            else -> ImportResult.Failed("That file is not a Alvovel backup.")
        }
    }

    /**
     * A bare database file restores only the database: install is given null preferences and
     * photos, so current settings and photos are left as they are.
     */
    private fun importLegacyDatabase(context: Context, uri: Uri): ImportResult {
        // A random name keeps this staging file apart from leftovers of earlier imports.
        val staged = File(context.cacheDir, "alvovel-import-${UUID.randomUUID()}.sqlite")
        return try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                staged.outputStream().use { output ->
                    input.copyLimited(output, MAX_DATABASE_BYTES)
                }
            } ?: return ImportResult.Failed("Could not open the chosen file.")
            // Exceptions thrown by validateDatabase inside install reach the catch here.
            install(context, staged, preferences = null, photos = null)
        } catch (e: Exception) {
            ImportResult.Failed("Could not read the backup: ${e.message}")
        } finally {
            // Runs on success and failure alike; install has already copied the staged file into
            // place.
            staged.delete()
        }
    }

    /**
     * Every check runs against the staged copy, and a failure is reported before install touches
     * live data.
     */
    private fun importArchive(context: Context, uri: Uri): ImportResult {
        val stage = File(context.cacheDir, "alvovel-import-${UUID.randomUUID()}")
        stage.mkdirs()
        return try {
            extractArchive(context, uri, stage)
            // A missing manifest cannot reach this line, because extractArchive throws "Backup is
            // incomplete" first.
            val manifest = JSONObject(File(stage, MANIFEST_ENTRY).readText())
            require(manifest.optString("format") == FORMAT) { "Unknown backup format" }
            // optInt yields 0 for a missing or non-numeric version, so such a manifest is
            // rejected.
            require(manifest.optInt("schemaVersion") == SCHEMA_VERSION) { "Unsupported backup version" }

            val imported = decodePreferences(File(stage, PREFERENCES_ENTRY).readText())
            // decodePreferences already rejects unknown files; this checks the decoded map once
            // more before install.
            require(imported.keys.all(portablePreferenceFiles::contains)) { "Backup contains unsupported settings" }
            // A manifest without a photos array still gives an empty, non-null list, so install
            // replaces the photo folder and index with empty ones rather than keeping the current
            // photos.
            val photos = parsePhotos(manifest.optJSONArray("photos") ?: JSONArray(), stage)
            install(context, File(stage, DATABASE_ENTRY), imported, photos)
        } catch (e: Exception) {
            ImportResult.Failed("Backup import failed; your current data is unchanged: ${e.message}")
        } finally {
            // The staged tree is removed whatever the outcome, since install copies what it keeps.
            stage.deleteRecursively()
        }
    }

    /**
     * Streams the archive into stage, enforcing the entry count, path rules, unique names and byte
     * limits as it goes, then checks the required entries exist.
     */
    private fun extractArchive(context: Context, uri: Uri, stage: File) {
        val seen = mutableSetOf<String>()
        var entries = 0
        var total = 0L
        context.contentResolver.openInputStream(uri)?.use { raw ->
            ZipInputStream(raw.buffered()).use { zip ->
                while (true) {
                    // nextEntry returns null once the archive is exhausted.
                    val entry = zip.nextEntry ?: break
                    entries++
                    require(entries <= MAX_ARCHIVE_ENTRIES) { "Backup contains too many files" }
                    // The path check runs before seen.add, and a repeated name fails, so a later
                    // entry can never overwrite an already staged file.
                    require(isSafeArchiveEntry(entry.name) && seen.add(entry.name)) { "Invalid backup path" }
                    if (entry.isDirectory) continue
                    // isSafeArchiveEntry has ruled out absolute paths, backslashes and dot
                    // segments, so this file stays inside stage.
                    val output = File(stage, entry.name)
                    output.parentFile?.mkdirs()
                    // Example: an entry named database.sqlite may hold up to 2 GiB, while
                    // manifest.json or photos/x.jpg may hold at most 40 MiB.
                    val limit = if (entry.name == DATABASE_ENTRY) MAX_DATABASE_BYTES else MAX_PHOTO_BYTES
                    output.outputStream().use { file -> total += zip.copyLimited(file, limit) }
                    // The total is checked after the entry is written; an overflow throws and
                    // importArchive deletes the stage.
                    require(total <= MAX_TOTAL_BYTES) { "Backup is too large" }
                    zip.closeEntry()
                }
            }
        } ?: throw IOException("Could not open the backup.")
        // Photo entries are optional here; parsePhotos later requires a file for each manifest
        // row.
        require(seen.containsAll(setOf(MANIFEST_ENTRY, DATABASE_ENTRY, PREFERENCES_ENTRY))) {
            "Backup is incomplete"
        }
    }

    /**
     * Examples: photos/a.jpg passes; photos/../database.sqlite fails on the ".." segment;
     * photos/x/y.jpg fails on its second slash; photos/ fails on the empty segment after the
     * slash; notes.txt fails because it is neither a fixed name nor under photos/.
     */
    internal fun isSafeArchiveEntry(name: String): Boolean {
        if (name.isBlank() || name.startsWith('/') || name.contains('\\')) return false
        if (name.split('/').any { it.isBlank() || it == "." || it == ".." }) return false
        if (name in setOf(MANIFEST_ENTRY, DATABASE_ENTRY, PREFERENCES_ENTRY)) return true
        // Photos sit directly under "photos/" inside the archive.
        return name.startsWith("photos/") && name.count { it == '/' } == 1 && name.length <= 180
    }

    /**
     * Replaces live data with staged data and returns NeedsRestart, or restores the copies it made
     * and returns Failed. A null argument leaves that kind of data untouched.
     */
    private fun install(
        context: Context,
        stagedDatabase: File,
        preferences: Map<String, Map<String, Any>>?,
        photos: List<PortablePhoto>?,
    ): ImportResult {
        // Called before the try, so a bad staged database throws to the caller before any live
        // file is changed.
        validateDatabase(stagedDatabase)
        val database = context.getDatabasePath("alvovel.db")
        val databaseBackup = File("${database.path}.import-bak")
        val photoRoot = File(context.filesDir, PHOTO_DIRECTORY)
        val photoBackup = File(context.filesDir, ".$PHOTO_DIRECTORY.import-bak")
        // Decides the rollback: restore the saved copy when a database existed, otherwise delete
        // the installed one.
        val hadDatabase = database.isFile
        // Only files the import will overwrite are snapshotted, so a legacy import records
        // nothing; entries with null values are left out.
        val oldPreferences = preferences?.keys?.associateWith { file ->
            context.getSharedPreferences(file, Context.MODE_PRIVATE).all.mapNotNull { (key, value) ->
                value?.let { key to it }
            }.toMap()
        }.orEmpty()

        // The database is closed before its file is replaced.
        WhoopDatabase.close()
        // Set only after the backup copy completes, so a failure during that copy leaves the
        // untouched live database in place instead of restoring a partial copy.
        var databaseSaved = false
        try {
            databaseBackup.delete()
            if (hadDatabase) database.copyTo(databaseBackup, overwrite = true)
            databaseSaved = hadDatabase
            database.parentFile?.mkdirs()
            stagedDatabase.copyTo(database, overwrite = true)
            // Write-ahead log and shared-memory files from the old database are removed so they
            // cannot be applied to the new file.
            File("${database.path}-wal").delete()
            File("${database.path}-shm").delete()

            // Each imported file is cleared and rewritten; portable files absent from the backup
            // keep their current contents.
            preferences?.forEach { (file, values) -> applyPreferences(context, file, values) }
            if (photos != null) {
                photoBackup.deleteRecursively()
                // A rename is tried first; when it fails the folder is copied and then deleted.
                if (photoRoot.exists() && !photoRoot.renameTo(photoBackup)) {
                    photoRoot.copyRecursively(photoBackup, overwrite = true)
                    photoRoot.deleteRecursively()
                }
                photoRoot.mkdirs()
                val rows = JSONArray()
                photos.forEach { photo ->
                    val target = File(photoRoot, photo.file.name)
                    // copyTo without overwrite throws if the target exists, so two rows naming the
                    // same file roll back the whole import.
                    photo.file.copyTo(target)
                    rows.put(
                        JSONObject()
                            .put("id", photo.id)
                            .put("date", photo.date)
                            .put("angle", photo.angle)
                            .put("path", target.absolutePath)
                    )
                }
                // commit writes synchronously and reports failure, so an index that cannot be
                // saved triggers the rollback below.
                check(
                    context.getSharedPreferences("alvovel_transformation_photos", Context.MODE_PRIVATE)
                        .edit()
                        .putString("rows", rows.toString())
                        .commit()
                ) { "Could not restore photo index" }
            }
        } catch (e: Exception) {
            // Restores the saved copy, or deletes the new file when there was no database before.
            if (databaseSaved) databaseBackup.copyTo(database, overwrite = true)
            else if (!hadDatabase) database.delete()
            // Re-applying each snapshot clears whatever the import wrote into that file.
            oldPreferences.forEach { (file, values) -> applyPreferences(context, file, values) }
            if (photos != null) {
                photoRoot.deleteRecursively()
                // The imported folder is discarded and the moved-aside folder renamed back into
                // place.
                if (photoBackup.exists()) photoBackup.renameTo(photoRoot)
            }
            databaseBackup.delete()
            photoBackup.deleteRecursively()
            return ImportResult.Failed("Import failed; your current data is unchanged: ${e.message}")
        }
        databaseBackup.delete()
        photoBackup.deleteRecursively()
        // The database was closed and replaced while the app was running, so the caller is told to
        // restart.
        return ImportResult.NeedsRestart
    }

    private fun validateDatabase(file: File) {
        val length = file.length()
        // The upper bound "< MAX + 1" means the file may be exactly MAX_DATABASE_BYTES long.
        require(file.isFile && length >= SQLITE_MAGIC.size && length < MAX_DATABASE_BYTES + 1) {
            "Database is missing or too large"
        }
        val header = ByteArray(SQLITE_MAGIC.size)
        file.inputStream().use { input ->
            require(input.readFully(header) == header.size && header.contentEquals(SQLITE_MAGIC)) {
                "Database header is invalid"
            }
        }
        // Opened read-only so the checks cannot modify the staged file.
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("PRAGMA quick_check(1)", null).use { cursor ->
                require(cursor.moveToFirst() && cursor.getString(0).equals("ok", ignoreCase = true)) {
                    "Database integrity check failed"
                }
            }
            // The presence of the dailyMetric table is what marks the file as this app's store.
            db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name='dailyMetric'", null).use { cursor ->
                require(cursor.moveToFirst()) { "Database is not a Alvovel store" }
            }
        }
    }

    /**
     * Builds the export list from the photo index, silently skipping any row that fails a check
     * rather than aborting.
     */
    private fun capturePhotos(context: Context): List<PortablePhoto> {
        // Canonical paths resolve links and dot segments before the parent comparison.
        val root = File(context.filesDir, PHOTO_DIRECTORY).canonicalFile
        val index = context.getSharedPreferences("alvovel_transformation_photos", Context.MODE_PRIVATE)
        // A missing index reads as "[]" and yields an empty list.
        val rows = JSONArray(index.getString("rows", "[]"))
        // optJSONObject returns null for non-object elements, and those are dropped.
        return List(rows.length()) { i -> rows.optJSONObject(i) }.mapNotNull { row ->
            row ?: return@mapNotNull null
            val file = File(row.optString("path")).canonicalFile
            if (!file.isFile || file.parentFile != root) return@mapNotNull null
            val id = row.optString("id")
            if (id.isBlank()) return@mapNotNull null
            // Only the digit shape is checked, four then two then two, not calendar validity.
            val date = row.optString("date").takeIf { it.matches(Regex("\\d{4}-\\d{2}-\\d{2}")) } ?: return@mapNotNull null
            val angle = row.optString("angle").takeIf { it in setOf("FRONT", "SIDE", "BACK") } ?: return@mapNotNull null
            PortablePhoto(id, date, angle, file)
        }
    }

    /**
     * Unlike capturePhotos, a single bad row throws and aborts the whole import; check and require
     * both end in importArchive's catch.
     */
    private fun parsePhotos(rows: JSONArray, stage: File): List<PortablePhoto> {
        val seen = mutableSetOf<String>()
        return List(rows.length()) { i -> rows.optJSONObject(i) ?: error("Invalid photo metadata") }.map { row ->
            val id = row.optString("id")
            check(id.matches(Regex("[A-Za-z0-9_-]{1,80}"))) { "Invalid photo id" }
            require(seen.add(id)) { "Duplicate photo id" }
            val date = row.optString("date")
            check(date.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) { "Invalid photo date" }
            val angle = row.optString("angle")
            check(angle in setOf("FRONT", "SIDE", "BACK")) { "Invalid photo angle" }
            val name = row.optString("file")
            // The allowed characters contain no slash, so the name cannot leave stage/photos.
            require(name.matches(Regex("[A-Za-z0-9._-]{1,140}"))) { "Invalid photo filename" }
            val file = File(stage, "photos/$name")
            // The size is rechecked against the file actually staged.
            require(file.isFile && file.length() <= MAX_PHOTO_BYTES) { "Photo payload is missing" }
            PortablePhoto(id, date, angle, file)
        }
    }

    /**
     * file points at the live photo during export and at the staged copy during import.
     */
    private data class PortablePhoto(
        val id: String,
        val date: String,
        val angle: String,
        val file: File,
    )

    /**
     * Keeps only the value types encodePreferences and applyPreferences can handle; entries of any
     * other type are dropped.
     */
    private fun capturePortablePreferences(context: Context): Map<String, Map<String, Any>> =
        portablePreferenceFiles.associateWith { file ->
            context.getSharedPreferences(file, Context.MODE_PRIVATE).all.mapNotNull { (key, value) ->
                when (value) {
                    is Boolean, is Float, is Int, is Long, is String -> key to (value as Any)
                    is Set<*> -> key to value
                    else -> null
                }
            }.toMap()
        }

    /**
     * Sorting files and keys makes the same settings always produce the same text. A float is
     * written as a double, for example 0.1f becomes 0.10000000149011612, which narrows back to
     * 0.1f on decode.
     */
    internal fun encodePreferences(values: Map<String, Map<String, Any>>): String {
        val root = JSONObject()
        values.toSortedMap().forEach { (file, entries) ->
            val fileJson = JSONObject()
            entries.toSortedMap().forEach { (key, value) ->
                val encoded = JSONObject()
                when (value) {
                    is Boolean -> encoded.put("type", "boolean").put("value", value)
                    is Float -> encoded.put("type", "float").put("value", value.toDouble())
                    is Int -> encoded.put("type", "int").put("value", value)
                    is Long -> encoded.put("type", "long").put("value", value)
                    is String -> encoded.put("type", "string").put("value", value)
                    is Set<*> -> encoded.put(
                        "type",
                        "strings",
                    ).put("value", JSONArray(value.filterIsInstance<String>().sorted()))
                    else -> return@forEach
                }
                fileJson.put(key, encoded)
            }
            root.put(file, fileJson)
        }
        // This settings version is separate from the archive's SCHEMA_VERSION and is checked on
        // its own in decodePreferences.
        return JSONObject()
            .put("schemaVersion", 1)
            .put("files", root)
            .toString()
    }

    /**
     * Throws on an unknown file, an unknown value type, a key longer than 240 characters or a
     * missing field, so partial settings are never returned.
     */
    internal fun decodePreferences(raw: String): Map<String, Map<String, Any>> {
        val root = JSONObject(raw)
        require(root.optInt("schemaVersion") == 1) { "Unsupported settings version" }
        val files = root.getJSONObject("files")
        return files.keys().asSequence().associate { file ->
            require(file in portablePreferenceFiles) { "Unsupported settings file" }
            val fileJson = files.getJSONObject(file)
            file to fileJson.keys().asSequence().associate { key ->
                require(key.length <= 240) { "Invalid settings key" }
                val encoded = fileJson.getJSONObject(key)
                // The type tag chooses the getter, so a value keeps the type it was exported with.
                key to when (encoded.getString("type")) {
                    "string" -> encoded.getString("value")
                    "int" -> encoded.getInt("value")
                    "long" -> encoded.getLong("value")
                    "boolean" -> encoded.getBoolean("value")
                    "float" -> encoded.getDouble("value").toFloat()
                    "strings" -> encoded.getJSONArray("value").let { array ->
                        List(array.length()) { i -> array.getString(i) }.toSet()
                    }
                    else -> error("Unsupported settings value")
                }
            }
        }
    }

    /**
     * clear and all puts share one editor, so after commit the file holds exactly the given
     * values; an empty map empties the file.
     */
    private fun applyPreferences(context: Context, file: String, values: Map<String, Any>) {
        require(file in portablePreferenceFiles) { "Unsupported settings file" }
        val preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE)
        preferences.edit().clear().let { editor ->
            values.forEach { (key, value) ->
                when (value) {
                    is Boolean -> editor.putBoolean(key, value)
                    is Float -> editor.putFloat(key, value)
                    is Int -> editor.putInt(key, value)
                    is Long -> editor.putLong(key, value)
                    is String -> editor.putString(key, value)
                    is Set<*> -> editor.putStringSet(key, value.filterIsInstance<String>().toSet())
                    else -> error("Unsupported preference value")
                }
            }
            check(editor.commit()) { "Could not restore settings" }
        }
    }

    /**
     * Each text entry is encoded as UTF-8.
     */
    private fun ZipOutputStream.writeText(name: String, value: String) {
        putNextEntry(ZipEntry(name))
        write(value.toByteArray(Charsets.UTF_8))
        closeEntry()
    }

    private fun ZipOutputStream.writeFile(name: String, file: File) {
        putNextEntry(ZipEntry(name))
        file.inputStream().use { it.copyTo(this) }
        closeEntry()
    }

    /**
     * The limit is checked before each write, so an oversized entry throws without its last chunk
     * reaching the output. Returns the number of bytes copied.
     */
    private fun InputStream.copyLimited(output: OutputStream, limit: Long): Long {
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var copied = 0L
        while (true) {
            val read = read(buffer)
            if (read < 0) break
            copied += read
            require(copied <= limit) { "Backup entry is too large" }
            output.write(buffer, 0, read)
        }
        output.flush()
        return copied
    }

    /**
     * Returns fewer than buffer.size when the stream ends early, which importFrom and
     * validateDatabase compare against.
     */
    private fun InputStream.readFully(buffer: ByteArray): Int {
        var offset = 0
        while (offset < buffer.size) {
            val read = read(buffer, offset, buffer.size - offset)
            if (read < 0) break
            offset += read
        }
        return offset
    }

    /**
     * importFrom either succeeds with NeedsRestart or returns Failed with a message that can be
     * shown to the user.
     */
    sealed interface ImportResult {
        data object NeedsRestart : ImportResult
        data class Failed(val message: String) : ImportResult
    }
}
