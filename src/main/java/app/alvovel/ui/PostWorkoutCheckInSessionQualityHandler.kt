package app.alvovel.ui

import androidx.compose.runtime.MutableState

/**
 * Callback that passes each session quality slider change into its state holder.
 */
private class PostWorkoutCheckInSessionQualityHandler(
    private val sessionQuality: MutableState<Double>
) : (Double) -> Unit {
    override fun invoke(d: Double) {
        setPostWorkoutCheckInSessionQuality(sessionQuality, d)
    }
}
