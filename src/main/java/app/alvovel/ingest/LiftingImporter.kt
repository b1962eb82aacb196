/*
 * Turns a Hevy or Liftosaur lifting export, either a raw CSV or a ZIP holding one, into strength
 * sessions and stores them. previewExport reads the bytes under a 16 MiB cap and extracts the CSV
 * text, which parseCsv splits into rows. It keys each row by header name, picks the format from
 * the header and groups rows into sessions through StrengthSessionBuilder.build. It then drops
 * sessions whose start already has a lifting workout. commit writes only the sessions that a
 * Preview holds.
 */
package app.alvovel.ingest

import android.content.Context
import android.net.Uri
import app.alvovel.data.BodySourceIds.LIFTING
import app.alvovel.data.StrengthDoseStore
import app.alvovel.data.WhoopRepository
import app.alvovel.ui.StrengthSessionBuilder
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.zip.ZipInputStream

/**
 * Reads in 64 KiB chunks and throws IllegalStateException through error() as soon as the running
 * total passes cap, so an oversize stream fails partway rather than being read to the end.
 */
private fun java.io.InputStream.readCapped(cap: Long): ByteArray {
    val out = java.io.ByteArrayOutputStream(64 * 1024); val buf = ByteArray(64 * 1024); var total = 0L
    while (true) { val n = read(buf); if (n < 0) break; total += n; if (total > cap) error("Input exceeds $cap bytes"); out.write(buf, 0, n) }
    return out.toByteArray()
}

/**
 * Reads a lifting-app export (a Hevy or Liftosaur CSV, or a ZIP that holds one) into strength
 * sessions: one "lifting" workout with its dose and sets per session, built as the strength studio
 * builds its own. Sessions already stored (same start) are left out, so a second import adds nothing.
 */
object LiftingImporter {
    private const val MAX_BYTES = 16L * 1024 * 1024
    private const val LB_PER_KG = 2.20462262

    /** What an import would add; [error] is set, with nothing to add, when the file could not be read. */
    data class Preview(
        val format: String?,
        val sessions: List<StrengthSessionBuilder.BuiltSession>,
        val skippedExisting: Int,
        val error: String? = null,
    ) {
        val setCount: Int get() = sessions.sumOf { it.sets.size }
    }

    suspend fun previewExport(context: Context, uri: Uri, repo: WhoopRepository): Preview {
        // Any exception from opening the stream or from the size cap becomes an error preview
        // carrying its message. A null stream is handled by the elvis below and reports that the
        // file could not be opened.
        val bytes = runCatching {
            context.contentResolver.openInputStream(uri)?.use { it.readCapped(MAX_BYTES) }
        }.getOrElse { return Preview(null, emptyList(), 0, "The export could not be read: ${it.message}") }
            ?: return Preview(null, emptyList(), 0, "The export could not be opened.")
        val text = csvText(bytes) ?: return Preview(null, emptyList(), 0, "No CSV file was found in the export.")
        val rows = parseCsv(text)
        val header = rows.firstOrNull()?.map { it.trim() } ?: return Preview(null, emptyList(), 0, "The export is empty.")
        // Rows whose cells are all blank are dropped, then each row is zipped with the header by
        // position. A short row simply lacks the trailing keys, and the lookups below then see
        // null.
        val records = rows.drop(1).filter { r -> r.any { it.isNotBlank() } }.map { r -> header.zip(r).toMap() }
        val (format, sessions) = when {
            "exercise_title" in header -> "Hevy" to hevySessions(records)
            "Workout DateTime" in header -> "Liftosaur" to liftosaurSessions(records)
            else -> return Preview(null, emptyList(), 0, "This is not a Hevy or Liftosaur export.")
        }
        if (sessions.isEmpty()) return Preview(format, emptyList(), 0, "The $format export holds no completed sets.")
        // A session counts as already stored when a lifting workout exists at exactly its start
        // second, queried as the range start..start; those sessions are counted in
        // skippedExisting.
        val fresh = sessions.filter { repo.workouts(LIFTING, it.workout.startTs, it.workout.startTs).isEmpty() }
        return Preview(format, fresh, sessions.size - fresh.size)
    }

    /** Stores every session of the preview; returns how many were stored. */
    suspend fun commit(preview: Preview, repo: WhoopRepository): Int {
        if (preview.sessions.isEmpty()) return 0
        repo.upsertDevice(LIFTING, name = "Lifting log")
        // For each session the workout is upserted before its dose and sets; the device row is
        // upserted once, before any session.
        preview.sessions.forEach { session ->
            repo.upsertWorkouts(listOf(session.workout))
            StrengthDoseStore(repo).save(session.dose)
            repo.upsertStrengthSets(session.sets)
        }
        return preview.sessions.size
    }

    private fun csvText(bytes: ByteArray): String? {
        // A ZIP starts with "PK"; its first CSV entry is the export.
        if (bytes.size < 2 || bytes[0] != 'P'.code.toByte() || bytes[1] != 'K'.code.toByte()) return bytes.decodeToString().removePrefix("\uFEFF")
        ZipInputStream(bytes.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entry ->
                if (!entry.isDirectory && entry.name.endsWith(".csv", ignoreCase = true)) {
                    // Returning from inside use closes the ZIP stream. Only the first
                    // non-directory entry ending in .csv is read, also under the cap, and later
                    // entries are ignored.
                    return zip.readCapped(MAX_BYTES).decodeToString().removePrefix("\uFEFF")
                }
            }
        }
        return null
    }

    /** Hevy: one row per set, sessions keyed by title and start time ("12 Jan 2025, 18:04"). */
    private fun hevySessions(records: List<Map<String, String>>): List<StrengthSessionBuilder.BuiltSession> {
        val time = DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.ENGLISH)
        // Hevy times carry no zone, so they are read as wall time in the device's default zone; a
        // value that does not match the pattern gives null.
        fun epoch(value: String?): Long? = value?.trim()?.let { v ->
            runCatching { LocalDateTime.parse(v, time).atZone(ZoneId.systemDefault()).toEpochSecond() }.getOrNull()
        }
        return records.groupBy { (it["title"].orEmpty()) to (it["start_time"].orEmpty()) }.mapNotNull { (_, sets) ->
            val start = epoch(sets.first()["start_time"]) ?: return@mapNotNull null
            val end = epoch(sets.first()["end_time"]) ?: start
            val exercises = sets.groupBy { it["exercise_title"].orEmpty().trim() }.filterKeys { it.isNotEmpty() }.map { (name, rows) ->
                StrengthSessionBuilder.LoggedExercise(name, "Other", rows.map { r ->
                    val lb = r["weight_lbs"]?.toDoubleOrNull() ?: r["weight_kg"]?.toDoubleOrNull()?.times(LB_PER_KG) ?: 0.0
                    StrengthSessionBuilder.LoggedSet(
                        weightLb = lb,
                        reps = r["reps"]?.toDoubleOrNull()?.toInt() ?: 0,
                        done = true,
                        rir = r["rpe"]?.toDoubleOrNull()?.let { (10.0 - it).toInt().coerceIn(0, 10) },
                        isWarmup = r["set_type"].equals("warmup", ignoreCase = true),
                        durationSeconds = r["duration_seconds"]?.toDoubleOrNull()?.toInt(),
                    )
                })
            }
            StrengthSessionBuilder.build(exercises, start, end)
        }
    }

    /** Liftosaur: one row per set, sessions keyed by their ISO date-time. */
    private fun liftosaurSessions(records: List<Map<String, String>>): List<StrengthSessionBuilder.BuiltSession> {
        fun epoch(value: String?): Long? = value?.trim()?.takeIf { it.isNotEmpty() }?.let { v ->
            runCatching { Instant.parse(v).epochSecond }.getOrNull()
                ?: runCatching { LocalDateTime.parse(v).atZone(ZoneId.systemDefault()).toEpochSecond() }.getOrNull()
        }
        // Rows are grouped by the raw Workout DateTime text, so only identical strings share a
        // session.
        return records.groupBy { it["Workout DateTime"].orEmpty() }.mapNotNull { (key, sets) ->
            val start = epoch(key) ?: return@mapNotNull null
            val completedAt = sets.mapNotNull { epoch(it["Completed Reps Time"]) }
            val exercises = sets.groupBy { it["Exercise"].orEmpty().trim() }.filterKeys { it.isNotEmpty() }.map { (name, rows) ->
                StrengthSessionBuilder.LoggedExercise(name, rows.first()["Muscle Group"]?.takeIf { it.isNotBlank() } ?: "Other", rows.map { r ->
                    val weight = r["Completed Weight Value"]?.toDoubleOrNull() ?: 0.0
                    val reps = r["Completed Reps"]?.toDoubleOrNull()?.toInt() ?: 0
                    StrengthSessionBuilder.LoggedSet(
                        weightLb = if (r["Completed Weight Unit"].equals("kg", ignoreCase = true)) weight * LB_PER_KG else weight,
                        reps = reps,
                        done = reps > 0,
                        rir = r["RPE"]?.toDoubleOrNull()?.let { (10.0 - it).toInt().coerceIn(0, 10) },
                        isWarmup = r["Is Warmup Set?"].let { it == "1" || it.equals("true", ignoreCase = true) },
                        completedAtEpochSec = epoch(r["Completed Reps Time"]),
                    )
                })
            }
            // The session ends at the latest parseable completion time, and never before start;
            // when no completion time parses, it ends at start.
            StrengthSessionBuilder.build(exercises, start, completedAt.maxOrNull()?.coerceAtLeast(start) ?: start)
        }
    }

    /** RFC 4180 rows: quoted fields may hold commas, doubled quotes and line breaks. */
    private fun parseCsv(text: String): List<List<String>> {
        val rows = mutableListOf<List<String>>()
        var row = mutableListOf<String>()
        val field = StringBuilder()
        var quoted = false
        var i = 0
        while (i < text.length) {
            val c = text[i]
            when {
                // Inside quotes, a doubled quote becomes one literal quote and the second one is
                // skipped. This check comes before the toggle so that the quoted run does not end
                // there.
                quoted && c == '"' && text.getOrNull(i + 1) == '"' -> { field.append('"'); i++ }
                c == '"' -> quoted = !quoted
                !quoted && c == ',' -> { row.add(field.toString()); field.clear() }
                !quoted && (c == '\n' || c == '\r') -> {
                    // CRLF is consumed as one break, and a lone CR or LF also ends the row. A
                    // blank line yields one empty cell, which the non-blank filter in
                    // previewExport drops.
                    if (c == '\r' && text.getOrNull(i + 1) == '\n') i++
                    row.add(field.toString()); field.clear()
                    rows.add(row); row = mutableListOf()
                }
                else -> field.append(c)
            }
            i++
        }
        // Flushes a last row that has no trailing newline; after a final newline both are empty,
        // so no extra row is added. Example: a,"b,""c""" parses to the cells a and b,"c".
        if (field.isNotEmpty() || row.isNotEmpty()) { row.add(field.toString()); rows.add(row) }
        return rows
    }
}
