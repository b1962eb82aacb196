/*
 * Holds the result of analysing a two-arm experiment: paired-cycle and per-arm counts, adherence,
 * quality and protocol flags, and an optional difference estimate with interval bounds, each
 * defaulting to empty or neutral values.
 */
package app.alvovel.data

data class ExperimentAnalysis(
    val state: ExperimentResultState,
    val pairedCycles: Int,
    val changeN: Int,
    val usualN: Int,
    val adherencePct: Int,
    val evidenceQuality: ExperimentEvidenceQuality = ExperimentEvidenceQuality.FORMING,
    val excludedPairs: Int = 0,
    val protocolViolations: Int = 0,
    val corroborationPct: Int = 0,
    val timestampedExposurePct: Int = 0,
    val randomizationP: Double? = null,
    val meaningfulChange: Double? = null,
    val sensitivityConflict: Boolean = false,
    val protocolComplete: Boolean = false,
    val sourceStable: Boolean = true,
    val rawDifference: Double? = null,
    val beneficialDifference: Double? = null,
    val ciLow: Double? = null,
    val ciHigh: Double? = null,
) {
    /**
     * True only when rawDifference is set; the other estimate fields stay nullable independently
     * of it.
     */
    val hasEstimate: Boolean get() = rawDifference != null
}
