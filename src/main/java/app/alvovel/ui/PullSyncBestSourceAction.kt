package app.alvovel.ui

import android.content.Context

import androidx.compose.runtime.MutableState

/**
 * Binds the view model, syncing flag and context so a no-argument callback can start a best-source
 * pull sync.
 */
private class PullSyncBestSourceAction(
  private val viewModel: AppViewModel,
  private val pullSyncingState: MutableState<Boolean>,
  private val context: Context,
) : () -> Unit {
  override fun invoke() {
    pullSyncBestSource(viewModel, pullSyncingState, context)
  }
}
