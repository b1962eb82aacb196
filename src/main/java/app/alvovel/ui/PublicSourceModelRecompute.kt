/*
 * Recomputes one public source's scores over at most maxDays using the current profile and
 * effective max heart rate, turning any non-cancellation failure into a null result.
 */
package app.alvovel.ui

import app.alvovel.analytics.PublicBodyModelScorer
import java.util.concurrent.CancellationException

internal suspend fun AppViewModel.recomputePublicSourceResult(sourceId: String, maxDays: Int): PublicBodyModelScorer.Result? =
  runCatching {
    PublicBodyModelScorer.recomputeSourceScores(
      repo = repository,
      sourceId = sourceId,
      profile = currentProfile(),
      maxHr = effectiveHrMax.toDouble(),
      maxDays = maxDays,
    )
  }.onFailure { if (it is CancellationException) throw it } // failures become null, cancellation propagates
    .getOrNull()
