package app.alvovel.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Re-runs the stale-source sync once a minute while the scope is active.
 */
internal suspend fun AppViewModel.startBodySourceForegroundLoopBody(scope: CoroutineScope) {
    while (scope.isActive) {
        // Delay comes first, so the first stale check runs a minute after start, not immediately.
        delay(60_000)
        syncBestAvailableSourceIfStale()
    }
}
