/*
 * Restores the Body Model from local storage at startup, then keeps republishing it as stored body
 * days change. It first clears computed manual-sleep rows and publishes the cached days if the
 * bootstrap decision allows. It then restores recent days from the cloud if the local store is
 * empty. The initialIncompletePublicationHeld flag links these phases: it is set at bootstrap and
 * cleared only by a successful live publication.
 */
package app.alvovel.ui

import android.util.Log
import app.alvovel.analytics.DailyBundleState
import app.alvovel.cloud.AlvovelCloudAccount
import app.alvovel.cloud.AlvovelCloudRestore
import app.alvovel.sync.BodySourceSyncCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import java.time.LocalDate

/**
 * Restores the cached Body Model at startup, then republishes it whenever the stored
 * body days change.
 */
internal suspend fun AppViewModel.startBodyModelFeedBody(scope: CoroutineScope) {
    // Drop previously computed manual-sleep rows before the cached restore; failures are ignored.
    runCatching {
        // The wide date and epoch bounds remove every computed row and session stored for that
        // source.
        repository.deleteComputedDailyInRange("alvovel-manual-sleep", "0000-01-01", "9999-12-31")
        repository.deleteComputedSleepSessionsEndingInRange("alvovel-manual-sleep", 0L, Long.MAX_VALUE)
    }
    val cachedDays = runCatching { repository.bodyDays(deviceId) }.getOrDefault(emptyList())
    try {
        val cachedDay = resolveTodayRow(cachedDays, journalDayKey(0), LocalDate.now().toString())
        val cachedBundle = cachedDay?.let { cachedDailyBundle(it, cachedDays) }
        val bootstrap = dailyModelBootstrapDecision(
            cachedDay,
            cachedBundle?.state == DailyBundleState.SETTLED,
            cachedBundle?.scores?.recovery != null && cachedBundle.sleepScore != null,
        )
        initialIncompletePublicationHeld.set(bootstrap.holdIncompleteUntilFirstRefresh)
        if (bootstrap.publishCachedSnapshot) {
            // A failed cached publish turns the hold on, so it stays on until a later refresh
            // publishes successfully.
            runCatching { publishBodySnapshot(cachedDays) }
                .onFailure { Log.e("AlvovelDailyPublication", "Cached body-model restore failed", it) }
                .onFailure { initialIncompletePublicationHeld.set(true) }
        }
    } finally {
        // This runs in finally, so callers waiting on initialBodyModelRestore resume even if the
        // cached restore throws.
        initialBodyModelRestore.complete(Unit)
    }

    // Safety net for users opening with a not-yet-restored local store.
    if (cachedDays.isEmpty()) {
        val account = AlvovelCloudAccount.current(appContext)
        if (account?.emailVerified == true) {
            BodySourceSyncCoordinator.mutex.withLock {
                // The store is checked again under the mutex, so a sync that filled it in the
                // meantime prevents a second restore.
                if (repository.bodyDays(deviceId).isEmpty()) {
                    AlvovelCloudRestore.restoreRecent(appContext, repository, true)
                }
            }
        }
    }

    combine(
        repository.bodyDaysFlow(deviceId),
        BodySourceSyncCoordinator.backgroundTransactionInProgress,
        ::Pair,
    ).collect { (days, backgroundBusy) ->
        bodyModelRevision.incrementAndGet()
        // When the background flag clears, combine emits again with the latest days, so skipped
        // updates are published then.
        if (backgroundBusy) return@collect
        // Cancelling the pending job means, for example, three emissions 200 ms apart publish
        // once, 750 ms after the last one.
        bodyModelRefreshDebounce?.cancel()
        bodyModelRefreshDebounce = scope.launch {
            // Coalesces a run of emissions into a single refresh.
            delay(750)
            runCatching { publishBodySnapshot(days, includeLiveWorkouts = true) }
                .onFailure { Log.e("AlvovelDailyPublication", "Body-model publication failed", it) }
                .onSuccess { published ->
                    if (published) {
                        initialIncompletePublicationHeld.set(false)
                        bodySourceRepairController.onDailyBundlePublished()
                    }
                }
        }
    }
}
