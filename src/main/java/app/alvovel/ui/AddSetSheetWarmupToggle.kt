/*
 * Flips the shared warm-up flag each time it is invoked, nothing more.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class AddSetSheetWarmupToggle(private val isWarmup: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        isWarmup.value = !isWarmup.value
    }
}
