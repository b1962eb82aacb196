/*
 * Bundles one day's metrics with two counts that are recomputed from the list on every read, so
 * each is zero for an empty list.
 */
package app.alvovel.data

data class SourceTruthSnapshot(
    val day: String,
    val metrics: List<SourceTruthMetric>,
    val primarySourceId: String? = null,
    val sourceEpochDay: String? = null,
) {
    val missingCount: Int
        get() = metrics.count { it.winnerSourceId == null }

    /**
     * The confidence match is exact and case-sensitive, so any other spelling is not counted.
     */
    val formingCount: Int
        get() = metrics.count { it.confidence == "Forming" }
}
