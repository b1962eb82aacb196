/*
 * Bundles token and list status with probe rows, filters rows that produced data, and renders all
 * of it as one log line.
 */
package app.alvovel.ingest

data class GoogleHealthTempDiscoveryResult(
    val tokenState: String,
    val listStatus: String,
    val listHint: String,
    val rows: List<GoogleHealthTempProbeRow>,
) {
    /**
     * Recomputed on every access; a row counts if it has hint text or a positive count.
     */
    val bestRows: List<GoogleHealthTempProbeRow>
        get() = rows.filter { it.numericHints.isNotBlank() || it.count > 0 }

    fun logLine(): String {
        // Each row prints as type=status/count/hints, showing keys instead when hints are blank.
        val rowSummary = rows.joinToString(" | ") { row ->
            "${row.dataType}=${row.statusCode}/${row.count}/${row.numericHints.ifBlank { row.keys }}"
        }
        return "token=$tokenState list=$listStatus hint=$listHint rows=$rowSummary"
    }
}
