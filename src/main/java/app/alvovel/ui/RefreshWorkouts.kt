/*
 * Loads this device's workouts from epoch zero to now, publishes them, then refreshes recent
 * adaptation receipts on the IO dispatcher.
 */
package app.alvovel.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun AppViewModel.loadWorkouts() {
    viewModelScope.launch {
        // Epoch seconds; the same value bounds the query and the receipt refresh.
        val nowS = System.currentTimeMillis() / 1000
        val rows = repository.bodyWorkouts(0L, nowS, deviceId)
        // Rows are published before the receipt refresh, so observers do not wait on it.
        _workouts.value = rows
        withContext(Dispatchers.IO) {
            refreshRecentAdaptationReceipts(rows, nowS)
        }
    }
}
