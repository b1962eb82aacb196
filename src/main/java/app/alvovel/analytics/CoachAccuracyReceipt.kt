/*
 * Carries one immutable snapshot of how much evidence backs the coach and how its forecast scored
 * in backtests, with nullable fields where a value may be absent.
 */
package app.alvovel.analytics

data class CoachAccuracyReceipt(
    val modelVersion: Int,
    val evidenceAuthority: CoachEvidenceAuthority,
    val forecastAuthority: CoachForecastAuthority,
    val sourceId: String?,
    val sourceEpochDay: String?,
    val evidenceReadiness: DailyEvidenceReadiness,
    val evidenceBlockers: List<String>,
    val learnableOutcomeEpisodes: Int,
    val qualifiedPersonalPatterns: Int,
    val confirmedPersonalExperiments: Int,
    val forecastBacktestCases: Int,
    val forecastMae: Double?,
    val persistenceMae: Double?,
    val forecastCoveragePct: Int?,
    val abstentionReasons: List<String>,
    val forecast: BodyForecast,
) {
    /**
     * Recomputed on each read: true only for the two personal authorities, so any other evidence
     * authority counts as not personalized.
     */
    val personalized: Boolean get() = evidenceAuthority in setOf(
        CoachEvidenceAuthority.PERSONAL_OBSERVATION,
        CoachEvidenceAuthority.PERSONAL_EXPERIMENT,
    )
}
