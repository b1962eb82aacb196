/*
 * Runs a delayed background job that, when private strap research is on, first runs an effort
 * rescore and then repeats recent analysis every 15 minutes until the scope is cancelled. Each lap
 * refreshes effectiveHrMax, writes to Health Connect when _hcWriteback is set, and publishes daily
 * model readiness when no recompute is running. Cancellation is rethrown; other failures are
 * swallowed so the lap continues.
 */
package app.alvovel.ui

import app.alvovel.analytics.IntelligenceEngine
import app.alvovel.ingest.HealthConnectWriter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive

internal suspend fun AppViewModel.rescoreAndAnalysisLoop(scope: CoroutineScope) {
    delay(6_000L)
    if (AlvovelPrefs.privateStrapResearch(appContext)) {
        try {
            IntelligenceEngine.runEffortRescoreIfNeeded(
                repository,
                currentProfile(),
                deviceId,
                profileStore.hrMax,
                { _recomputing.value },
                { _injuryRiskUiState.update { state -> state.copy(rescoring = false, summary = null) } },
            )
        } catch (cause: Throwable) {
            // Rethrowing cancellation lets the caller's scope stop this job; any other rescore
            // failure is dropped and analysis still starts.
            if (cause is CancellationException) throw cause
        }
    } else {
        // Without research mode only readiness is published; the analysis loop does not run.
        if (!_dailyModelReady.value && !_recomputing.value) {
            publishDailyModelReadyAfterStoreSettles()
        }
        return
    }
    while (scope.isActive) {
        try {
            IntelligenceEngine.analyzeRecent(
                repository,
                currentProfile(),
                deviceId = deviceId,
                hrMax = profileStore.hrMax,
            )
        } catch (cause: Throwable) {
            if (cause is CancellationException) throw cause
        }
        // Reread after every lap, so an hrMax change is picked up within one interval.
        effectiveHrMax = profileStore.hrMax
        if (_hcWriteback.value) {
            try {
                HealthConnectWriter.write(appContext, repository)
            } catch (cause: Throwable) {
                // Write failures are ignored; the next tick tries again.
            }
        }
        // First analysis lap complete: publish daily model readiness.
        if (!_dailyModelReady.value && !_recomputing.value) {
            publishDailyModelReadyAfterStoreSettles()
        }
        // 15 × 60,000 = 900,000 ms between laps; delay is also where cancellation ends the loop.
        delay(15 * 60_000L)
    }
}
