/*
 * One recorded view of a surface's publication state within a numbered sync run.
 */
package app.alvovel.ui

internal data class PublicationSurfaceObservation(
    val runId: Int,
    val surface: PublicationSurface,
    val revision: Long,
    val phase: DailyModelPublication.Phase,
    val sourceSyncing: Boolean,
    val observedAtEpochMs: Long
)
