/*
 * Summarizes only the run with the highest runId. Observations taken while the source was syncing
 * give sets of surfaces, revisions and phases. Later observations in the SETTLED or LIMITED phase
 * give the highest revision as the replacement revision.
 */
package app.alvovel.ui

internal fun summarizePublicationSurfaceQa(
    observations: List<PublicationSurfaceObservation>,
): PublicationSurfaceQaSummary {
    // With an empty list there is no run, so the result has a null run id, empty sets and no
    // replacement revision.
    val latestRunId = observations.maxOfOrNull { it.runId }
        ?: return PublicationSurfaceQaSummary(
            runId = null,
            observedDuringRefresh = emptySet(),
            revisionsDuringRefresh = emptySet(),
            phasesDuringRefresh = emptySet(),
            replacementRevision = null,
        )

    // Earlier runs are dropped entirely; for run ids 1, 2 and 2, only the two observations from
    // run 2 remain.
    val latestRun = observations.filter { it.runId == latestRunId }
    val refreshObservations = latestRun.filter { it.sourceSyncing }
    // Highest revision seen once syncing stopped and the publication settled or was limited.
    val replacementRevision = latestRun
        .asSequence()
        .filterNot { it.sourceSyncing }
        .filter { observation ->
            observation.phase in setOf(
                DailyModelPublication.Phase.SETTLED,
                DailyModelPublication.Phase.LIMITED,
            )
        }
        .map { it.revision }
        .maxOrNull()

    return PublicationSurfaceQaSummary(
        runId = latestRunId,
        observedDuringRefresh = refreshObservations.map { it.surface }.toSet(),
        revisionsDuringRefresh = refreshObservations.map { it.revision }.toSet(),
        phasesDuringRefresh = refreshObservations.map { it.phase }.toSet(),
        replacementRevision = replacementRevision,
    )
}
