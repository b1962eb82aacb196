package app.alvovel.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Periodic background refresh of the daily bundle (every 5 min).
 */
internal suspend fun CoroutineScope.runRefreshLoop(viewModel: AppViewModel) {
    while (isActive) {
        // The delay comes before the first refresh, so no refresh runs at start and cancellation
        // is noticed during the wait.
        delay(5 * 60_000L)
        viewModel.refreshLiveDailyBundle()
    }
}
