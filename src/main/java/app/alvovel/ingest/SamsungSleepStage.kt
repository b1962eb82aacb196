/*
 * Marks one sleep-stage interval by its start and end timestamps and its stage type.
 */
package app.alvovel.ingest

data class SamsungSleepStage(
    val startTs: Long,
    val endTs: Long,
    val type: SamsungSleepStageType,
)
