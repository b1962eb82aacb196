/*
 * Pairs current and previous SeriesStat values; pctChange may be null, unlike delta.
 */
package app.alvovel.analytics

data class PeriodComparison(
    val current: SeriesStat,
    val previous: SeriesStat,
    val delta: Double,
    val pctChange: Double?,
    val direction: Int,
)
