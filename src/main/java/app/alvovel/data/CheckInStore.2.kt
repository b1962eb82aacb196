/*
 * Stores one morning check-in per day as metric-series rows keyed by source id, day and metric
 * name, and rebuilds it by reading each metric back. save turns each field into at most one row,
 * writes them in one upsert call, then hands the check-in to the timeline mirror. load runs nine
 * single-day queries, one per field.
 */
package app.alvovel.data

/**
 * Persistence layer for the morning check-in.
 * save/load persist through [WhoopRepository] as metric-series rows under sourceId [SOURCE_ID],
 * one row per field. Optional percentages are only written when present.
 */
class CheckInStore(
    private val upsertRows: suspend (List<MetricSeriesRow>) -> Unit,
    private val queryRows: suspend (String, String, String, String) -> List<MetricSeriesRow>,
    private val mirrorTimeline: suspend (String, MorningCheckIn) -> Unit = { _, _ -> },
) {
    // Binds the three function slots to the repository: upsertMetricSeries for writes,
    // metricSeries for reads, and mirrorCheckInToTimeline for mirroring.
    constructor(repo: WhoopRepository) : this(
        upsertRows = { rows -> repo.upsertMetricSeries(rows) },
        queryRows = { source, metric, from, to -> repo.metricSeries(source, metric, from, to) },
        mirrorTimeline = { day, checkIn -> mirrorCheckInToTimeline(repo, day, checkIn) },
    )

    suspend fun save(day: String, checkIn: MorningCheckIn) {
        // Absent percentages and a non-positive completion time produce no row, while the pain,
        // sick and region rows are always written. Percentages are clamped, so 130 is stored as
        // 100.0 and -5 as 0.0.
        val rows = listOfNotNull(
            checkIn.energyPct?.let { saveRow(day, KEY_ENERGY, it.toDouble().coerceIn(0.0, 100.0)) },
            checkIn.stressPct?.let { saveRow(day, KEY_STRESS, it.toDouble().coerceIn(0.0, 100.0)) },
            checkIn.sorenessPct?.let { saveRow(day, KEY_SORENESS, it.toDouble().coerceIn(0.0, 100.0)) },
            checkIn.sleepFeelPct?.let { saveRow(day, KEY_SLEEP_FEEL, it.toDouble().coerceIn(0.0, 100.0)) },
            checkIn.drivePct?.let { saveRow(day, KEY_DRIVE, it.toDouble().coerceIn(0.0, 100.0)) },
            // Any selected pain region also counts as pain or injury.
            saveRow(day, KEY_PAIN, if (checkIn.painOrInjury || checkIn.painRegions.isNotEmpty()) 1.0 else 0.0),
            saveRow(day, KEY_SICK, if (checkIn.sickSigns) 1.0 else 0.0),
            saveRow(day, KEY_PAIN_REGIONS, encodePainRegions(checkIn.painRegions).toDouble()),
            checkIn.completedAtEpochSec?.takeIf { it > 0 }?.let { saveRow(day, KEY_COMPLETED_AT, it.toDouble()) },
        )
        // The mirror runs only after upsertRows returns, so nothing is mirrored if the upsert
        // throws.
        upsertRows(rows)
        // Mirror the saved check-in onto the timeline.
        mirrorTimeline(day, checkIn)
    }

    // A missing row gives a null percentage, a false flag or an empty region decode of 0. Flags
    // use a 0.5 threshold, and save writes 1.0 for pain whenever any region is set, so a check-in
    // saved with painOrInjury false and one region loads with painOrInjury true.
    suspend fun load(day: String): MorningCheckIn = MorningCheckIn(
        energyPct = loadValue(day, KEY_ENERGY),
        stressPct = loadValue(day, KEY_STRESS),
        sorenessPct = loadValue(day, KEY_SORENESS),
        sleepFeelPct = loadValue(day, KEY_SLEEP_FEEL),
        drivePct = loadValue(day, KEY_DRIVE),
        painOrInjury = (loadValue(day, KEY_PAIN) ?: 0.0) >= 0.5,
        sickSigns = (loadValue(day, KEY_SICK) ?: 0.0) >= 0.5,
        painRegions = decodePainRegions(loadValue(day, KEY_PAIN_REGIONS)?.toInt() ?: 0),
        completedAtEpochSec = loadValue(day, KEY_COMPLETED_AT)?.toLong()?.takeIf { it > 0 },
    )

    // Uses day as both range bounds and keeps only the first row's value.
    private suspend fun loadValue(day: String, key: String): Double? =
        queryRows(SOURCE_ID, key, day, day).firstOrNull()?.value

    private fun saveRow(day: String, metric: String, value: Double) =
        MetricSeriesRow(SOURCE_ID, day, metric, value)

    // load finds rows only by these keys, so renaming one leaves rows saved under the old name
    // unread.
    companion object {
        /** sourceId of the morning-check-in rows. */
        const val SOURCE_ID: String = "alvovel-checkin"
        const val KEY_ENERGY: String = "energy_pct"
        const val KEY_STRESS: String = "stress_pct"
        const val KEY_SORENESS: String = "soreness_pct"
        const val KEY_SLEEP_FEEL: String = "sleep_feel_pct"
        const val KEY_DRIVE: String = "drive_pct"
        const val KEY_PAIN: String = "pain_or_injury"
        const val KEY_SICK: String = "sick_signs"
        const val KEY_PAIN_REGIONS: String = "pain_regions_mask"
        const val KEY_COMPLETED_AT: String = "completed_at_epoch_sec"
    }
}
