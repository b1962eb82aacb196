/*
 * Delegates the morning body-model refresh decision to the repository unchanged.
 */
package app.alvovel.ui

private suspend fun AppViewModel.shouldForceMorningBodyModelRefresh(nowMs: Long, dayStartMs: Long): Boolean =
    repository.shouldForceMorningBodyModelRefresh(nowMs, dayStartMs)
