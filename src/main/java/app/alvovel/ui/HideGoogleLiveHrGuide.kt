/*
 * Callable that dismisses the live heart-rate guide by clearing its shared visibility flag.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class HideGoogleLiveHrGuide(
    private val showGoogleLiveHrGuide: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showGoogleLiveHrGuide.value = false
    }
}
