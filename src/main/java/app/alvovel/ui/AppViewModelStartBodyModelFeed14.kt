/*
 * Combines stored daily metrics with body-model freshness and publishes a body snapshot on each
 * emission, unless publication is blocked.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric
import kotlinx.coroutines.flow.combine

private suspend fun AppViewModel.startBodyModelFeed() {
    // A stale model counts as a background transaction in progress. A blocked emission is dropped,
    // not queued, until either flow emits again.
    combine(
        repository.observeDailyMetrics(),
        bodyModelFreshness,
    ) { metrics: List<DailyMetric>, fresh: Boolean ->
        metrics to fresh
    }
        .collect { (metrics, fresh) ->
            if (!bodySnapshotPublicationAllowed(
                    foregroundTransactionInProgress = _bodyModelRefreshInProgress.value,
                    backgroundTransactionInProgress = !fresh,
                    initialIncompleteSnapshotHeld = initialIncompletePublicationHeld.get(),
                )
            ) return@collect
            publishBodySnapshot(metrics)
        }
}
