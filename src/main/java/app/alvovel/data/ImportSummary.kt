/*
 * Reports an import's outcome; failure builds one without counts.
 */
package app.alvovel.data

/** Outcome of an import: rows per table, the day range covered and a message for the user. */
data class ImportSummary(
    val source: String,
    val counts: Map<String, Int>,
    val startDay: String? = null,
    val endDay: String? = null,
    val message: String,
    val isFailure: Boolean = false,
) {
    /**
     * Sums the counts of all tables, so a failure summary reports 0.
     */
    val totalRows: Int
        get() = counts.values.sum()

    companion object {
        fun failure(source: String, message: String) = ImportSummary(source, emptyMap(), message = message, isFailure = true)
    }
}
