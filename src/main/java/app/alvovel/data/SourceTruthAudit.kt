/*
 * Builds a per-day audit that, for each tracked metric, compares the merged body-model value with
 * every connected source's value and records which source it matches. build first scores each
 * source's history with the calibrator and orders the present sources by policy-adjusted
 * precedence. Then, for each spec, it extracts the values and picks the first source in that order
 * within tolerance of the body value. It labels every candidate and derives confidence from the
 * winner's calibration day counts. The winner's provenance for that metric key fills the
 * observation and import fields.
 */
package app.alvovel.data

import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

object SourceTruthAudit {
    // Tolerances compare the same field before display formatting, so
    // rounding-scale differences are not reported as source conflicts.
    private enum class MetricKind { Score, Sleep, Autonomic, Baseline, Effort, Activity }

    /**
     * A null from extract means the row lacks that field, so the source is left out as a candidate
     * for that metric.
     */
    private data class MetricSpec(
        val key: String,
        val label: String,
        val kind: MetricKind,
        val tolerance: Double,
        val extract: (DailyMetric) -> Double?,
        val format: (Double) -> String
    )

    // Default source precedence, highest first: direct providers, then the
    // remaining sources, the computed source and the cloud copy last.
    private val highToLowSourceOrder = listOf(
        "google-health-fitbit", "garmin", "oura", "polar", "withings", "samsung-health",
        "whoop-official", "health-connect", "apple-health", "my-whoop",
        BodySourceIds.computed("my-whoop"), "alvovel-cloud"
    )

    /**
     * Matching is inclusive within tolerance, so with 0.51 a body HRV of 72.0 matches 72.5 but not
     * 72.6.
     */
    private val metricSpecs = listOf(
        MetricSpec("recovery", "Recovery", MetricKind.Score, 0.51, { it.recovery }, ::formatScore),
        MetricSpec("effort", "Effort", MetricKind.Effort, 0.51, { it.strain }, ::formatScore),
        MetricSpec("sleep", "Sleep", MetricKind.Sleep, 0.51, { it.totalSleepMin }, ::formatMinutes),
        MetricSpec("hrv", "HRV", MetricKind.Autonomic, 0.51, { it.avgHrv }, { "${it.roundToInt()} ms" }),
        MetricSpec("rhr", "RHR", MetricKind.Autonomic, 0.51, { it.restingHr?.toDouble() }, { "${it.roundToInt()} bpm" }),
        // Values display with one decimal, so the tolerance stays at that
        // rounding scale.
        MetricSpec("resp", "Respiration", MetricKind.Baseline, 0.051, { it.respRateBpm }, { "${formatDecimal(it, 1)} rpm" }),
        MetricSpec("spo2", "SpO2", MetricKind.Baseline, 0.51, { it.spo2Pct }, { "${it.roundToInt()}%" }),
        // Values display with two decimals, so the tolerance stays at that
        // rounding scale.
        MetricSpec("temp", "Temperature", MetricKind.Baseline, 0.011, { it.skinTempDevC }, { String.format(Locale.US, "%+.2f C", it) }),
        MetricSpec("steps", "Steps", MetricKind.Activity, 0.51, { it.steps?.toDouble() }, { "${java.lang.String.format("%,d", it.roundToInt())}" }),
        MetricSpec("active_minutes", "Active minutes", MetricKind.Activity, 0.51, { it.activeMinutes?.toDouble() }, { "${it.roundToInt()} min" }),
        MetricSpec("zone_minutes", "Zone Minutes", MetricKind.Activity, 0.51, { it.zoneMinutes?.toDouble() }, { "${it.roundToInt()} min" }),
        MetricSpec("kcal", "Active kcal", MetricKind.Activity, 0.51, { it.activeKcalEst }, { "${it.roundToInt()} kcal" })
    )

    fun build(
        day: String,
        bodyRow: DailyMetric?,
        sourceRows: Map<String, DailyMetric>,
        sourceHistory: Map<String, List<DailyMetric>>,
        sourcePolicy: BodySourcePolicy = BodySourcePolicy.AUTO,
        sourceProvenance: Map<String, Map<String, MetricProvenance>> = emptyMap()
    ): SourceTruthSnapshot {
        // Looked up later by the winner's base source id, so confidence can only go past Unknown
        // when history is keyed by that id.
        val calibrations = sourceHistory.mapValues { (sourceId, rows) ->
            BodyModelCalibrator.evaluateSource(sourceId, rows)
        }
        val sourceOrder = sourcePrecedence(sourceRows.keys, sourcePolicy)
        val metrics = metricSpecs.map { spec ->
            val bodyValue = bodyRow?.let(spec.extract)
            // Keeps precedence order; sources with no row or no value for this field drop out.
            val candidatePairs = sourceOrder.mapNotNull { sourceId ->
                sourceRows[sourceId]?.let(spec.extract)?.let { value -> sourceId to value }
            }
            // With body HRV 60, garmin 62 and oura 60.3, garmin fails (off by 2) and oura wins. A
            // null body value means there is never a winner.
            val selectedSourceId = sourceOrder.firstOrNull { sourceId ->
                val value = sourceRows[sourceId]?.let(spec.extract)
                value != null && bodyValue != null && equivalent(value, bodyValue, spec.tolerance)
            }
            val selectedBaseSourceId = selectedSourceId?.let(BodySourceIds::baseSource)
            // Provenance is read with the full source id and the spec key, while the winner is
            // reported by its base id.
            val selectedProvenance = selectedSourceId?.let { sourceProvenance[it]?.get(spec.key) }
            val candidates = candidatePairs.map { (sourceId, value) ->
                val decision = when {
                    bodyValue == null -> SourceTruthCandidateDecision.CANONICAL_MISSING
                    sourceId == selectedSourceId -> SourceTruthCandidateDecision.SELECTED
                    equivalent(value, bodyValue, spec.tolerance) -> SourceTruthCandidateDecision.LOWER_PRIORITY
                    else -> SourceTruthCandidateDecision.DIFFERENT_FROM_CANONICAL
                }
                SourceTruthCandidate(
                    BodySourceIds.baseSource(sourceId),
                    BodySourceCatalog.displayName(sourceId),
                    spec.format(value),
                    value,
                    decision
                )
            }
            val sourceState = selectedBaseSourceId?.let(calibrations::get)
            // confidenceFor needs the winner's calibration state; without a winner this is null
            // and the result is Unknown unless the body value is missing.
            val confidence = confidenceFor(spec, sourceState, bodyValue, candidates)
            SourceTruthMetric(
                key = spec.key,
                label = spec.label,
                finalValue = bodyValue?.let(spec.format) ?: "--",
                winnerSourceId = selectedBaseSourceId,
                winnerLabel = selectedBaseSourceId?.let(BodySourceCatalog::displayName) ?: "Missing",
                confidence = confidence,
                explanation = explanationFor(spec, selectedBaseSourceId, confidence, candidates),
                candidates = candidates,
                finalRawValue = bodyValue,
                observedStartEpochSec = selectedProvenance?.observedStartEpochSec,
                observedEndEpochSec = selectedProvenance?.observedEndEpochSec,
                importedAtEpochSec = selectedProvenance?.importedAtEpochSec,
                sourceEpochDay = selectedProvenance?.sourceEpochDay,
                observationPrecision = selectedProvenance?.precision ?: MetricObservationPrecision.UNKNOWN.storageValue,
                evidenceOrigin = selectedProvenance?.origin ?: MetricEvidenceOrigin.MEASURED.storageValue
            )
        }
        return SourceTruthSnapshot(
            day = day,
            metrics = metrics,
            primarySourceId = sourcePolicy.primarySourceId,
            sourceEpochDay = sourcePolicy.epochStartDay
        )
    }

    /**
     * The policy reorders the default list, which is then cut to the sources present. Ids not in
     * that list are appended alphabetically, so a policy keeping the default order turns {zeta,
     * oura, garmin} into garmin, oura, zeta.
     */
    private fun sourcePrecedence(sourceIds: Set<String>, sourcePolicy: BodySourcePolicy): List<String> {
        val prioritized = sourcePolicy.priority(highToLowSourceOrder).filter { it in sourceIds }
        val others = sourceIds.filterNot { it in prioritized }.sorted()
        return prioritized + others
    }

    private fun confidenceFor(
        spec: MetricSpec,
        sourceState: BodySourceCalibrationState?,
        bodyValue: Double?,
        candidates: List<SourceTruthCandidate>
    ): String {
        // Checked first, so a missing value reads Missing even when no source or calibration
        // exists.
        if (bodyValue == null) return "Missing"
        if (candidates.isEmpty() || sourceState == null) return "Unknown"
        // Thresholds differ by metric kind. With effortDays 4 and baselineDays 10, Score (needs
        // 14) is Forming while Activity is Usable.
        val ready = when (spec.kind) {
            MetricKind.Sleep -> sourceState.sleepNights >= 7
            MetricKind.Autonomic -> sourceState.autonomicDays >= 7
            MetricKind.Effort -> sourceState.effortDays >= 5
            MetricKind.Baseline -> sourceState.baselineDays >= 7
            MetricKind.Score -> sourceState.baselineDays >= 14
            MetricKind.Activity -> sourceState.effortDays >= 3 || sourceState.baselineDays >= 7
        }
        return when {
            ready -> "Usable"
            else -> "Forming"
        }
    }

    private fun explanationFor(
        spec: MetricSpec,
        selectedSourceId: String?,
        confidence: String,
        candidates: List<SourceTruthCandidate>
    ): String {
        // No winner either means no source had the field, or the candidates all disagreed with the
        // body value.
        if (selectedSourceId == null) {
            return if (candidates.isEmpty()) {
                "No connected source has this field for the selected day."
            } else {
                "Alvovel has candidates, but none match the final body-model value. Check merge logic."
            }
        }
        val source = BodySourceCatalog.displayName(selectedSourceId)
        // The caveat is added only for Forming; Usable and Unknown give the plain sentence.
        val caveat = if (confidence == "Forming") " Baseline is still forming, so wording should stay cautious." else ""
        return "$source supplied ${spec.label} for this day.$caveat"
    }

    private fun equivalent(a: Double, b: Double, tolerance: Double): Boolean =
        abs(a - b) <= tolerance

    private fun formatScore(value: Double): String = value.roundToInt().toString()
    private fun formatMinutes(minutes: Double): String {
        // Negative totals clamp to zero; 455.6 rounds to 456, shown as "7h 36m".
        val total = minutes.roundToInt().coerceAtLeast(0)
        return "${total / 60}h ${total % 60}m"
    }
    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale.
     */
    private fun formatDecimal(value: Double, decimals: Int): String =
        String.format(Locale.US, "%.${decimals}f", value)
}
