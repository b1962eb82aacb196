/*
 * Collapses workout rows from several sources into one row per session, newest first. merge drops
 * rows hidden by dismissal markers and rows with no positive length, then orders them by start
 * time and source rank. Each row is folded into the first kept row that describeSameSession
 * matches, or else added as a new session. mergeDuplicate picks a winner by sourceRank, then
 * metricRichness, then length, and fills the winner's missing metrics from the other row.
 */
package app.alvovel.data

/**
 * Workout merge policy.  Provider-native sessions are promoted over
 * generic Health Connect exercise rows, while duplicate intervals keep
 * the complementary metrics from each source.
 */
object WorkoutMergePolicy {
    private val DIRECT_PROVIDER_SOURCES = setOf(
        "google-health-fitbit",
        "garmin", "oura", "polar", "withings", "samsung-health", "whoop-official",
    )

    fun merge(rows: List<WorkoutRow>, markers: List<DismissedWorkout> = emptyList()): List<WorkoutRow> {
        // Dismissal runs before the duplicate pass, so a dismissed row can never donate metrics to
        // a surviving row.
        val sorted = filterDismissed(rows, markers)
            .filter { it.endTs > it.startTs }
            .sortedWith(compareBy<WorkoutRow> { it.startTs }.thenByDescending { sourceRank(it) })
        val out = mutableListOf<WorkoutRow>()
        for (row in sorted) {
            // Matching is greedy: a row merges only into the first kept row it matches.
            val index = out.indexOfFirst { describeSameSession(it, row) }
            if (index < 0) out.add(row) else out[index] = mergeDuplicate(out[index], row)
        }
        return out.sortedByDescending { it.startTs }
    }

    fun filterDismissed(rows: List<WorkoutRow>, markers: List<DismissedWorkout>): List<WorkoutRow> {
        if (markers.isEmpty()) return rows
        // Only rows whose source ends in -alvovel can be hidden, and only by a strict overlap with
        // a marker; intervals that merely touch don't count.
        return rows.filterNot { row ->
            row.source.lowercase().endsWith("-alvovel") && markers.any { dismissed ->
                row.startTs < dismissed.endTs && dismissed.startTs < row.endTs
            }
        }
    }

    fun mergeDuplicate(a: WorkoutRow, b: WorkoutRow): WorkoutRow {
        val winner = when {
            // Rank beats richness, so a manual row (100) wins over a health-connect row (80) even
            // with fewer metrics.
            sourceRank(a) != sourceRank(b) -> if (sourceRank(a) > sourceRank(b)) a else b
            metricRichness(a) != metricRichness(b) -> if (metricRichness(a) >= metricRichness(b)) a else b
            (a.endTs - a.startTs) >= (b.endTs - b.startTs) -> a
            else -> b
        }
        // An identity check picks the loser even when both rows hold equal data.
        val other = if (winner === a) b else a
        // Only null metrics are filled; times, source and all other fields stay the winner's.
        return winner.copy(
            durationS = winner.durationS ?: other.durationS,
            energyKcal = winner.energyKcal ?: other.energyKcal,
            avgHr = winner.avgHr ?: other.avgHr,
            maxHr = winner.maxHr ?: other.maxHr,
            strain = winner.strain ?: other.strain,
            distanceM = winner.distanceM ?: other.distanceM,
            zonesJSON = winner.zonesJSON ?: other.zonesJSON,
            notes = winner.notes ?: other.notes,
            routePolyline = winner.routePolyline ?: other.routePolyline,
        )
    }

    fun describeSameSession(a: WorkoutRow, b: WorkoutRow): Boolean {
        val overlap = minOf(a.endTs, b.endTs) - maxOf(a.startTs, b.startTs)
        if (overlap <= 0) return false
        // Each length is floored at 1, so a zero-length row can't cause a division by zero.
        val shorter = minOf((a.endTs - a.startTs).coerceAtLeast(1), (b.endTs - b.startTs).coerceAtLeast(1))
        // Fraction of the shorter session covered by the overlap.
        val iou = overlap.toDouble() / shorter.coerceAtLeast(1L)
        val closeBounds = kotlin.math.abs(a.startTs - b.startTs) <= 2 * 60 &&
            kotlin.math.abs(a.endTs - b.endTs) <= 5 * 60
        // For a 0–3600 and b 600–3000, the overlap is 2400 over a shorter length of 2400, giving
        // 1.0, a match. For b 3000–7200, the overlap is 600 over 3600, about 0.17, and the starts
        // differ by 3000, so there is no match.
        return iou >= 0.70 || closeBounds
    }

    fun sourceRank(row: WorkoutRow): Int {
        val src = row.source.lowercase()
        val base = BodySourceIds.baseSource(row.deviceId)
        // Branches are checked in order, so a row that fits several tiers gets the highest one.
        return when {
            src == "manual" || base == "lifting" -> 100
            base in DIRECT_PROVIDER_SOURCES || src in DIRECT_PROVIDER_SOURCES -> 90
            base == "health-connect" || src == "health-connect" -> 80
            base == "apple-health" || src == "apple-health" -> 70
            base == "my-whoop" || src == "my-whoop" -> 60
            // Computed and -alvovel rows rank below unrecognised sources, which fall through to
            // 50.
            BodySourceIds.isComputed(base) || BodySourceIds.isComputed(row.deviceId) || src.endsWith("-alvovel") -> 40
            else -> 50
        }
    }

    /**
     * Counts how many metrics are present; the values themselves are never compared.
     */
    private fun metricRichness(row: WorkoutRow): Int =
        listOf(
            row.durationS, row.energyKcal, row.avgHr, row.maxHr, row.strain,
            row.distanceM, row.zonesJSON, row.notes, row.routePolyline,
        ).count { it != null }
}
