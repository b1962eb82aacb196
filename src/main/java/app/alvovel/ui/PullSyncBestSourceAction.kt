package app.alvovel.ui

import android.content.Context

import androidx.compose.runtime.MutableState

/**
 * Binds the view model, syncing flag and context so a no-argument callback can start a best-source
 * pull sync.
 */
internal class PullSyncBestSourceAction(
  private val viewModel: AppViewModel,
  private val pullSyncingState: MutableState<Boolean>,
  private val context: Context,
) : () -> Unit {
  override fun invoke() {
    pullSyncBestSource(viewModel, pullSyncingState, context)
  }
}

/**
 * Pull-to-sync: syncs the chosen body source once at a time, holds [pullSyncing] while it runs and
 * shows the result as a toast.
 */
internal fun pullSyncBestSource(viewModel: AppViewModel, pullSyncing: MutableState<Boolean>, context: Context) {
  if (pullSyncing.value) return
  pullSyncing.value = true
  viewModel.syncBestAvailableSourceNow { message ->
    pullSyncing.value = false
    AppRootSyncToastCallback(context)(message)
  }
}
