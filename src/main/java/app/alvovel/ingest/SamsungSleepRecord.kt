/*
 * Holds one sleep session and its optional measures: scalar values default to null and the stage,
 * oxygen and temperature lists default to empty.
 */
package app.alvovel.ingest

data class SamsungSleepRecord(
    val recordId: String,
    val startTs: Long,
    val endTs: Long,
    val asleepDurationMin: Double? = null,
    val sleepScore: Int? = null,
    val stages: List<SamsungSleepStage> = emptyList(),
    val bloodOxygenPct: List<Double> = emptyList(),
    val skinTemperatureC: List<Double> = emptyList(),
    val restingHr: Int? = null,
    val avgHrvMs: Double? = null,
)
