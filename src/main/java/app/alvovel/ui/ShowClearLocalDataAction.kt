/*
 * Callable action whose only effect is setting the shared clear-local-data flag to true.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class ShowClearLocalDataAction(private val showClearLocalData: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        showClearLocalData.value = true
    }
}
