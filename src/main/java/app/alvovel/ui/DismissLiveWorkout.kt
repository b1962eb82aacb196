package app.alvovel.ui

import androidx.compose.runtime.MutableState

/** Live workout dismiss body: drop the live overlay, then forward onDismiss. */
internal class DismissLiveWorkout(
    private val onDismiss: () -> Unit,
    private val showLiveWorkout: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Hide the overlay before calling onDismiss, so the caller sees it already closed.
     */
    override fun invoke() {
        showLiveWorkout.value = false
        onDismiss()
    }
}
