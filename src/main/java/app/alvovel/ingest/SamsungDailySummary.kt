/*
 * Holds one day's health figures; each metric is nullable and defaults to null.
 */
package app.alvovel.ingest

data class SamsungDailySummary(
    val day: String,
    val restingHr: Int? = null,
    val avgHrvMs: Double? = null,
    val respirationRate: Double? = null,
    val steps: Int? = null,
    val activeKcal: Double? = null,
    val vo2Max: Double? = null,
    val weightKg: Double? = null,
)
