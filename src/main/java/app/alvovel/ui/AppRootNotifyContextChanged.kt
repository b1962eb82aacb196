/*
 * Fires notifyContextChanged in viewModelScope. invoke returns at once, and the launched work is
 * cancelled if the view model is cleared.
 */
package app.alvovel.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal class AppRootNotifyContextChanged(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.viewModelScope.launch { viewModel.notifyContextChanged() }
    }
}
