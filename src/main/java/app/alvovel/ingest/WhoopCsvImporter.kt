package app.alvovel.ingest

import android.content.Context
import android.net.Uri
import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import app.alvovel.data.ImportSummary
import app.alvovel.data.WhoopRepository
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.time.LocalDate
import java.util.zip.ZipInputStream

/** Reads the whole stream, failing once more than [cap] bytes have been read. */
private fun InputStream.readAllCapped(cap: Long): ByteArray {
    val output = ByteArrayOutputStream(64 * 1024)
    val chunk = ByteArray(64 * 1024)
    var total = 0L
    while (true) {
        val read = read(chunk)
        if (read < 0) break
        total += read
        // The byte count is checked before writing, so the buffer never holds more than [cap]
        // bytes. Going over throws IllegalStateException.
        check(total <= cap) { "Input exceeds $cap bytes" }
        output.write(chunk, 0, read)
    }
    return output.toByteArray()
}

/** Reads the current zip entry, or returns null once it inflates past [cap] bytes. */
private fun ZipInputStream.readEntryCapped(cap: Long): ByteArray? {
    val output = ByteArrayOutputStream(64 * 1024)
    val chunk = ByteArray(64 * 1024)
    var total = 0L
    while (true) {
        val read = read(chunk)
        if (read < 0) break
        total += read
        // Going over the cap abandons the entry and drops the partial data, without throwing.
        if (total > cap) return null
        output.write(chunk, 0, read)
    }
    return output.toByteArray()
}

/**
 * Reads the band's data export (the ZIP, or its physiological_cycles.csv alone) and stores one
 * daily row per cycle under the strap's source: recovery, resting HR, HRV, strain, SpO2,
 * respiratory rate and the night's sleep. A cycle is dated by its wake onset (else its start); a
 * row without a readable date is skipped and counted.
 */
object WhoopCsvImporter {
    private const val SOURCE = "Band export"
    private const val CYCLES = "physiological_cycles.csv"
    private const val MAX_BYTES = 200L * 1024 * 1024
    private const val MAX_ENTRY_BYTES = 50L * 1024 * 1024

    suspend fun import(context: Context, uri: Uri, repo: WhoopRepository): ImportSummary {
        val bytes = runCatching { context.contentResolver.openInputStream(uri)?.use { it.readAllCapped(MAX_BYTES) } }
            .getOrElse { return ImportSummary.failure(SOURCE, it.message ?: "The file could not be read.") }
            ?: return ImportSummary.failure(SOURCE, "The file could not be opened.")
        // A ZIP starts with "PK"; otherwise the file is taken as the cycles CSV itself.
        val cycles = if (bytes.size > 1 && bytes[0] == 'P'.code.toByte() && bytes[1] == 'K'.code.toByte()) {
            runCatching {
                ZipInputStream(bytes.inputStream()).use { zip ->
                    generateSequence { zip.nextEntry }.firstOrNull { it.name.substringAfterLast('/') == CYCLES }
                        ?.let { zip.readEntryCapped(MAX_ENTRY_BYTES) ?: return ImportSummary.failure(SOURCE, "$CYCLES is too large.") }
                }
            }.getOrNull() ?: return ImportSummary.failure(SOURCE, "No $CYCLES in this export.")
        } else {
            bytes
        }
        val rows = csvRows(SanitizingInputStream(cycles.inputStream()).readBytes().toString(Charsets.UTF_8))
        val header = rows.firstOrNull()?.map { it.trim().lowercase() } ?: return ImportSummary.failure(SOURCE, "The file is empty.")
        fun column(name: String) = header.indexOf(name)
        val start = column("cycle start time")
        val wake = column("wake onset")
        if (start < 0 && wake < 0) return ImportSummary.failure(SOURCE, "No cycle dates found.")
        var skipped = 0
        val metrics = rows.drop(1).mapNotNull { row ->
            fun cell(name: String) = column(name).takeIf { it >= 0 }?.let { row.getOrNull(it) }?.trim()?.toDoubleOrNull()?.takeIf { it.isFinite() }
            fun date(index: Int) = row.getOrNull(index)?.trim()?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            val day = date(wake) ?: date(start)
            if (day == null) {
                skipped++
                return@mapNotNull null
            }
            DailyMetric(
                deviceId = BodySourceIds.STRAP,
                day = day.toString(),
                totalSleepMin = cell("asleep duration (min)"),
                efficiency = cell("sleep efficiency %"),
                deepMin = cell("deep (sws) duration (min)"),
                remMin = cell("rem duration (min)"),
                lightMin = cell("light sleep duration (min)"),
                restingHr = cell("resting heart rate (bpm)")?.toInt(),
                avgHrv = cell("heart rate variability (ms)"),
                recovery = cell("recovery score %"),
                strain = cell("day strain"),
                spo2Pct = cell("blood oxygen %"),
                respRateBpm = cell("respiratory rate (rpm)"),
            )
        }
        // Several cycles can wake on one day (a nap); the last row of a day is kept.
        val days = metrics.associateBy { it.day }.toSortedMap()
        if (days.isEmpty()) return ImportSummary.failure(SOURCE, "No readable cycles found ($skipped skipped).")
        repo.upsertDailyMetrics(days.values.toList())
        val skippedNote = if (skipped > 0) " ($skipped ${if (skipped == 1) "row" else "rows"} skipped)" else ""
        return ImportSummary(
            source = SOURCE,
            counts = mapOf("dailyMetric" to days.size),
            startDay = days.firstKey(),
            endDay = days.lastKey(),
            message = "Imported ${days.size} ${if (days.size == 1) "day" else "days"} from the band export$skippedNote.",
        )
    }
}
