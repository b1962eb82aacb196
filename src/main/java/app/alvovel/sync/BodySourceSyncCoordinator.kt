/*
 * Process-wide coordination: a public mutex that callers can lock around body source sync, plus an
 * observable flag for a running background transaction.
 */
package app.alvovel.sync

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex

object BodySourceSyncCoordinator {
    val mutex = Mutex()
    private val _backgroundTransactionInProgress = MutableStateFlow(false)
    val backgroundTransactionInProgress: StateFlow<Boolean> = _backgroundTransactionInProgress.asStateFlow()

    /**
     * The flag is independent of the mutex, so each begin must be paired with a finish by the
     * caller.
     */
    fun beginBackgroundTransaction() {
        _backgroundTransactionInProgress.value = true
    }

    fun finishBackgroundTransaction() {
        _backgroundTransactionInProgress.value = false
    }
}
