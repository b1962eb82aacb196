package app.alvovel.ingest

import android.content.Context
import android.net.Uri
import app.alvovel.data.BodySourceIds
import app.alvovel.data.ImportSummary
import app.alvovel.data.MetricSeriesRow
import app.alvovel.data.WhoopRepository
import java.time.LocalDate

/**
 * Buffers everything in memory and throws IllegalStateException once the total exceeds cap.
 * Exactly cap bytes is allowed.
 */
private fun java.io.InputStream.readCapped(cap: Long): ByteArray {
    val out = java.io.ByteArrayOutputStream(64 * 1024); val buf = ByteArray(64 * 1024); var total = 0L
    while (true) { val n = read(buf); if (n < 0) break; total += n; if (total > cap) error("Input exceeds $cap bytes"); out.write(buf, 0, n) }
    return out.toByteArray()
}

/** Splits CSV text into rows of cells; quoted cells may hold commas, doubled quotes and line breaks. */
internal fun csvRows(text: String): List<List<String>> {
    val rows = mutableListOf<List<String>>()
    var row = mutableListOf<String>()
    val cell = StringBuilder()
    var quoted = false
    var index = 0
    val body = text.removePrefix("\uFEFF")
    while (index < body.length) {
        val c = body[index]
        when {
            quoted && c == '"' && body.getOrNull(index + 1) == '"' -> { cell.append('"'); index++ }
            c == '"' -> quoted = !quoted
            !quoted && c == ',' -> { row.add(cell.toString()); cell.clear() }
            !quoted && (c == '\n' || c == '\r') -> {
                if (c == '\r' && body.getOrNull(index + 1) == '\n') index++
                row.add(cell.toString()); cell.clear()
                rows.add(row); row = mutableListOf()
            }
            else -> cell.append(c)
        }
        index++
    }
    if (cell.isNotEmpty() || row.isNotEmpty()) { row.add(cell.toString()); rows.add(row) }
    return rows.filter { cells -> cells.any { it.isNotBlank() } }
}

/**
 * Reads a nutrition diary exported as CSV (a date column and calories, protein, carbs, fat or water
 * columns, one row per food, meal or day) and stores each day's sums as that day's nutrition totals.
 * A row without a readable date or with an amount that is not a number is skipped and counted.
 */
object NutritionCsvImporter {
    private const val SOURCE = "Nutrition CSV"
    private const val MAX_BYTES = 20L * 1024 * 1024

    // Header prefixes per stored key; the first matching column wins.
    private val COLUMNS = listOf(
        "calories_in" to listOf("calories", "energy", "kcal"),
        "protein_g" to listOf("protein"),
        "carbs_g" to listOf("carb"),
        "fat_g" to listOf("fat"),
        "water_ml" to listOf("water"),
    )

    suspend fun import(context: Context, uri: Uri, repo: WhoopRepository): ImportSummary {
        val bytes = runCatching {
            context.contentResolver.openInputStream(uri)?.use { SanitizingInputStream(it).readCapped(MAX_BYTES) }
        }.getOrElse { return ImportSummary.failure(SOURCE, it.message ?: "The file could not be read.") }
            ?: return ImportSummary.failure(SOURCE, "The file could not be opened.")
        val rows = csvRows(bytes.toString(Charsets.UTF_8))
        val header = rows.firstOrNull()?.map { it.trim().lowercase() } ?: return ImportSummary.failure(SOURCE, "The file is empty.")
        val dayColumn = header.indexOfFirst { it.startsWith("date") || it == "day" }
        if (dayColumn < 0) return ImportSummary.failure(SOURCE, "No date column found.")
        val columns = COLUMNS.mapNotNull { (key, prefixes) ->
            header.indexOfFirst { name -> prefixes.any { name.startsWith(it) } }.takeIf { it >= 0 }?.let { key to it }
        }
        if (columns.isEmpty()) return ImportSummary.failure(SOURCE, "No nutrition columns found.")
        val totals = sortedMapOf<String, MutableMap<String, Double>>()
        var skipped = 0
        rows.drop(1).forEach { row ->
            val day = row.getOrNull(dayColumn)?.trim()?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            // A blank cell counts as zero; anything else must be a non-negative number.
            val values = columns.map { (key, column) ->
                key to row.getOrNull(column)?.trim().orEmpty().ifBlank { "0" }.toDoubleOrNull()?.takeIf { it.isFinite() && it >= 0.0 }
            }
            if (day == null || values.any { it.second == null }) {
                skipped++
                return@forEach
            }
            val dayTotals = totals.getOrPut(day.toString()) { mutableMapOf() }
            values.forEach { (key, value) -> dayTotals[key] = (dayTotals[key] ?: 0.0) + (value ?: 0.0) }
        }
        if (totals.isEmpty()) return ImportSummary.failure(SOURCE, "No readable rows found ($skipped skipped).")
        val series = totals.flatMap { (day, values) -> values.map { (key, value) -> MetricSeriesRow(BodySourceIds.NUTRITION, day, key, value) } }
        repo.upsertMetricSeries(series)
        val skippedNote = if (skipped > 0) " ($skipped ${if (skipped == 1) "row" else "rows"} skipped)" else ""
        return ImportSummary(
            source = SOURCE,
            counts = mapOf("metricSeries" to series.size),
            startDay = totals.firstKey(),
            endDay = totals.lastKey(),
            message = "Imported ${totals.size} ${if (totals.size == 1) "day" else "days"} of nutrition$skippedNote.",
        )
    }
}
