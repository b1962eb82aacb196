/*
 * Waits for a fixed pause, then passes the same view model, context and shared UI states to
 * syncGoogle, so a Google sync starts only after the pause.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.alvovel.sync.BackgroundBodySyncStatus
import app.alvovel.sync.GoogleHealthFreshnessStatus
import kotlinx.coroutines.delay

internal suspend fun syncGoogleAfterDelay(
    vm: AppViewModel,
    busy: MutableState<Boolean>,
    context: Context,
    googleConnected: MutableState<Boolean>,
    backgroundSyncStatus: MutableState<BackgroundBodySyncStatus?>,
    googleFreshnessStatus: MutableState<GoogleHealthFreshnessStatus?>,
    message: MutableState<String>,
) {
    // 2_500 ms is 2.5 seconds. Because delay suspends, cancelling the calling coroutine during
    // this pause stops syncGoogle from running.
    delay(2_500)
    syncGoogle(
        vm = vm,
        busy = busy,
        context = context,
        googleConnected = googleConnected,
        backgroundSyncStatus = backgroundSyncStatus,
        googleFreshnessStatus = googleFreshnessStatus,
        message = message,
    )
}
