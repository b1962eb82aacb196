/*
 * Forces a restore of recent daily summaries from the cloud, shows the restored count in a toast
 * on success, and reports null or the failure message to done.
 */
package app.alvovel.ui

import android.content.Context
import android.widget.Toast
import app.alvovel.cloud.AlvovelCloudRestore

/** Restores recent daily summaries and reports how many were restored. */
internal suspend fun restoreRecentDailySummaries(
    context: Context,
    vm: AppViewModel,
    done: (String?) -> Unit,
) {
    val result = AlvovelCloudRestore.restoreRecent(context, vm.repo, force = true)
    if (result.isSuccess) {
        Toast.makeText(context, alvovelDisplayText(context, "${result.getOrThrow()} recent daily summaries restored"), Toast.LENGTH_LONG).show()
        done(null)
    }
    // This runs only on failure.
    result.exceptionOrNull()?.let { done(it.message) }
}
