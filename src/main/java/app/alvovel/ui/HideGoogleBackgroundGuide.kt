/*
 * Callable that dismisses the Google background guide by setting its shared visibility flag to
 * false.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class HideGoogleBackgroundGuide(
    private val showGoogleBackgroundGuide: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showGoogleBackgroundGuide.value = false
    }
}
