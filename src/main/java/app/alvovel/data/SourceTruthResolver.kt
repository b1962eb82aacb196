/*
 * Assembles a one-day audit of body metrics across a fixed list of sources, then hands the result
 * to SourceTruthAudit.build. load reads each source's daily history, the unified body row and the
 * per-metric provenance from the repository. For each source it merges the source's own row for
 * that day with that day's activity totals. A failed repository read is treated as missing data
 * rather than an error.
 */
package app.alvovel.data

object SourceTruthResolver {

    /**
     * Order matters: sourceDays is built by walking this list. The computed "my-whoop" id is
     * listed separately so its rows are audited apart from the raw source.
     */
    val auditSourceIds = listOf(
        "google-health-fitbit",
        "health-connect",
        "apple-health",
        "garmin",
        "oura",
        "polar",
        "withings",
        "samsung-health",
        "whoop-official",
        "my-whoop",
        BodySourceIds.computed("my-whoop"),
        "alvovel-cloud",
    )

    suspend fun load(repository: WhoopRepository, day: String): SourceTruthSnapshot {
        // Sources whose read throws or returns no rows are left out entirely, so daysBySource
        // holds only non-empty histories.
        val daysBySource = auditSourceIds
            .mapNotNull { sourceId ->
                runCatching { repository.days(sourceId) }.getOrDefault(emptyList())
                    .takeIf { it.isNotEmpty() }
                    ?.let { sourceId to it }
            }
            .toMap()

        // Null when the read fails or no unified row matches the day.
        val unified = runCatching { repository.bodyDays().firstOrNull { it.day == day } }.getOrNull()
        // Nested as sourceId to metricKey to row; if a source repeats a metricKey, associateBy
        // keeps the last row.
        val provenance = runCatching { repository.metricProvenance(day) }.getOrDefault(emptyList())
            .groupBy { it.sourceId }
            .mapValues { (_, rows) -> rows.associateBy { it.metricKey } }

        val sourceDays = auditSourceIds
            .mapNotNull { sourceId ->
                val sourceMetric = daysBySource[sourceId]?.firstOrNull { it.day == day }
                // Computed ids get no activity lookup, so they only appear when they have their
                // own daily row.
                val activity = if (BodySourceIds.isComputed(sourceId)) {
                    null
                } else {
                    runCatching {
                        // Asks for a single-day range on the base source and takes the first row,
                        // if any.
                        repository.appleDaily(BodySourceIds.baseSource(sourceId), day, day).firstOrNull()
                    }.getOrNull()
                }
                when {
                    // Activity totals take priority over the source's own daily row.
                    sourceMetric != null && activity != null -> sourceMetric.copy(
                        steps = activity.steps ?: sourceMetric.steps,
                        activeKcalEst = activity.activeKcal ?: sourceMetric.activeKcalEst,
                    )
                    sourceMetric != null -> sourceMetric
                    // Activity-only sources may not have DailyMetric rows, so their
                    // steps stay visible by source.
                    activity != null -> DailyMetric(
                        deviceId = sourceId,
                        day = day,
                        steps = activity.steps,
                        activeKcalEst = activity.activeKcal,
                    )
                    else -> null
                }?.let { sourceId to it }
            }
            .toMap()

        return SourceTruthAudit.build(
            day = day,
            bodyRow = unified,
            sourceRows = sourceDays,
            sourceHistory = daysBySource,
            sourcePolicy = repository.sourcePolicy.value,
            sourceProvenance = provenance,
        )
    }

    /**
     * Runs a full load on every call; returns null when no metric has this key.
     */
    suspend fun metric(
        repository: WhoopRepository,
        day: String,
        key: String,
    ): SourceTruthMetric? = load(repository, day).metrics.firstOrNull { it.key == key }

    fun compactSourceLabel(sourceId: String): String {
        // Using the base source gives a computed id the same label as its raw source.
        val base = BodySourceIds.baseSource(sourceId)
        return when (base) {
            "whoop-official" -> "Official API"
            "my-whoop" -> "Research"
            "google-health-fitbit" -> "Google API"
            "health-connect" -> "Health Connect"
            "apple-health" -> "Apple"
            "garmin" -> "Garmin"
            "oura" -> "Oura"
            "polar" -> "Polar"
            "withings" -> "Withings"
            "samsung-health" -> "Samsung"
            "alvovel-cloud" -> "Alvovel history"
            else -> BodySourceCatalog.displayName(sourceId).takeIf { it != sourceId } ?: "Alvovel"
        }
    }
}
