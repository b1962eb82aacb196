package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import java.time.LocalDate

/**
 * Resolves the calibration lane for the primary source. Without a valid persisted start day, the epoch
 * starts on the earliest valid day recorded for that source.
 */
internal object SourceCalibrationLaneResolver {
    fun resolve(
        history: List<DailyMetric>,
        sourceHistory: List<DailyMetric> = history,
        primarySourceId: String?,
        policyEpochStartDay: String?,
        sourceTruthEpochDay: String?,
        fallbackSourceId: String,
    ): SourceCalibrationLane {
        val sourceId = BodySourceIds.baseSource(primarySourceId ?: fallbackSourceId)
        val persistedStart = policyEpochStartDay?.takeIf { validDay(it) }
        // Device ids are compared by base source, so variants of one source share a lane;
        // unparseable days are skipped and no match gives null.
        val firstRetainedSourceDay = sourceHistory
            .asSequence()
            .filter { BodySourceIds.baseSource(it.deviceId) == sourceId }
            .map { it.day }
            .filter(::validDay)
            .minOrNull()
        // A valid persisted start always wins, even over an earlier retained day.
        val start = persistedStart ?: firstRetainedSourceDay
        // A blank truth epoch day is ignored, but a non-blank one is used without date validation.
        val effectiveEpoch = sourceTruthEpochDay?.takeIf { it.isNotBlank() } ?: start
        return SourceCalibrationLane(sourceId, start, effectiveEpoch)
    }

    /**
     * Only ISO yyyy-MM-dd strings naming a real calendar day count as valid.
     */
    private fun validDay(value: String): Boolean = runCatching { LocalDate.parse(value) }.isSuccess
}
