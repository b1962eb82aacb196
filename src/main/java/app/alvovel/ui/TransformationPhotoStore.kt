/*
 * Keeps progress photos as JPEG copies in an app-private files folder and indexes them as a JSON
 * array in private shared preferences, next to the consent, blur and face-masking flags. Reads go
 * through all(), which parses the index, hides rows whose file is gone and sorts by date and then
 * angle. Writes go through save(), which rewrites the whole array. add() and cameraTarget() need
 * consent first.
 */
package app.alvovel.ui

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.time.LocalDate
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class TransformationPhotoStore(private val context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val directory = File(context.filesDir, "transformation_photos").apply { mkdirs() }

    /**
     * Because one runCatching wraps the whole parse, a single bad row (an unparsable date or an
     * unknown angle name) empties the entire result instead of skipping only that row.
     */
    fun all(): List<TransformationPhoto> = runCatching {
        val rows = JSONArray(prefs.getString(KEY_ROWS, "[]"))
        (0 until rows.length()).mapNotNull { index ->
            val row = rows.getJSONObject(index)
            // A row whose file is missing is left out here but stays in the stored array until
            // some later save() rewrites it.
            TransformationPhoto(
                id = row.getString("id"),
                date = LocalDate.parse(row.getString("date")),
                angle = ProgressPhotoAngle.valueOf(row.getString("angle")),
                path = row.getString("path")
            ).takeIf { File(it.path).isFile }
        }.sortedWith(compareBy<TransformationPhoto> { it.date }.thenBy { it.angle.name })
    }.getOrDefault(emptyList())

    // Replaces any earlier photo stored for the same date and angle.
    fun add(uri: Uri, date: LocalDate, angle: ProgressPhotoAngle): TransformationPhoto? = runCatching {
        // The require failure is caught by the surrounding runCatching, so add() returns null
        // without consent.
        require(consentAccepted()) { "Progress-photo consent is required" }
        val olds = all().filter { it.date == date && it.angle == angle }
        val id = UUID.randomUUID().toString()
        // The random id gives each copy a new name, so re-adding the same date and angle never
        // overwrites the old file before the index changes.
        val output = File(directory, "${date}_${angle.name.lowercase(Locale.ROOT)}_$id.jpg")
        // A null stream returns null from add() and leaves the index unchanged.
        context.contentResolver.openInputStream(uri)?.use { input ->
            output.outputStream().use { input.copyTo(it) }
        } ?: return null
        val photo = TransformationPhoto(id, date, angle, output.absolutePath)
        // The index is re-read and saved before the old files are deleted.
        save(all().filterNot { it.date == date && it.angle == angle } + photo)
        olds.forEach { File(it.path).delete() }
        photo
    }.getOrNull()

    fun cameraTarget(): Pair<File, Uri> {
        require(consentAccepted()) { "Progress-photo consent is required" }
        // The capture file sits in the cache directory, outside the indexed folder, so all() never
        // lists it.
        val file = File(context.cacheDir, "transformation_photos/capture_${UUID.randomUUID()}.jpg")
        file.parentFile?.mkdirs()
        // FileProvider throws unless the manifest declares a provider with this authority whose
        // paths cover this cache subfolder.
        return file to FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }

    fun delete(photo: TransformationPhoto) {
        File(photo.path).delete()
        save(all().filterNot { it.id == photo.id })
    }

    /**
     * Blur and face masking default to on; consent defaults to off.
     */
    fun blurPreviews(): Boolean = prefs.getBoolean(KEY_BLUR_PREVIEWS, true)
    fun consentAccepted(): Boolean = prefs.getBoolean(KEY_PHOTO_CONSENT, false)
    fun setConsentAccepted(accepted: Boolean) { prefs.edit().putBoolean(KEY_PHOTO_CONSENT, accepted).apply() }
    fun setBlurPreviews(enabled: Boolean) { prefs.edit().putBoolean(KEY_BLUR_PREVIEWS, enabled).apply() }
    fun maskFaces(): Boolean = prefs.getBoolean(KEY_MASK_FACES, true)
    fun setMaskFaces(enabled: Boolean) { prefs.edit().putBoolean(KEY_MASK_FACES, enabled).apply() }

    /**
     * Clearing the preferences also resets consent, blur and masking to their defaults. listFiles
     * removes stray files that have no index row.
     */
    fun deleteAll() {
        all().forEach { File(it.path).delete() }
        directory.listFiles()?.forEach { it.delete() }
        prefs.edit().clear().apply()
    }

    /**
     * The whole list replaces the stored array; apply() writes in the background.
     */
    private fun save(values: List<TransformationPhoto>) {
        prefs.edit().putString(KEY_ROWS, JSONArray().apply {
            values.forEach { put(JSONObject().put("id", it.id).put("date", it.date.toString()).put("angle", it.angle.name).put("path", it.path)) }
        }.toString()).apply()
    }

    private companion object {
        const val PREFS = "alvovel_transformation_photos"
        const val KEY_ROWS = "rows"
        const val KEY_PHOTO_CONSENT = "photo_consent"
        const val KEY_BLUR_PREVIEWS = "blur_previews"
        const val KEY_MASK_FACES = "mask_faces"
    }
}
