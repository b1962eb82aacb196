package app.alvovel.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun AppViewModel.keepBleStreamForHrv(scope: CoroutineScope) {
    while (scope.isActive) {
        // The first re-apply happens only after five minutes.
        delay(5 * 60_000L)
        // Periodically re-apply whether the BLE stream must stay open for continuous HRV.
        ble.setKeepStreamForData(continuousHrvEffective())
    }
}
