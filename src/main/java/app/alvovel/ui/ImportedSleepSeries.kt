/*
 * Groups imported sleep metrics as separate series, each mapping a String key to a Double value.
 */
package app.alvovel.ui

/**
 * Every series defaults to an empty map, so absent data reads as empty rather than null.
 */
data class ImportedSleepSeries(
    val performance: Map<String, Double> = emptyMap(),
    val durationScore: Map<String, Double> = emptyMap(),
    val continuityScore: Map<String, Double> = emptyMap(),
    val fragmentationScore: Map<String, Double> = emptyMap(),
    val architectureScore: Map<String, Double> = emptyMap(),
    val regularityScore: Map<String, Double> = emptyMap(),
    val evidencePct: Map<String, Double> = emptyMap(),
    val modelVersion: Map<String, Double> = emptyMap(),
    val consistency: Map<String, Double> = emptyMap(),
    val needMin: Map<String, Double> = emptyMap(),
    val debtMin: Map<String, Double> = emptyMap(),
)
