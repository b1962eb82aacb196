/*
 * Serves as a Double callback that passes each session quality value, unchanged, together with its
 * held state to setPostWorkoutCheckInSessionQuality.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class PostWorkoutCheckInSessionQualityHandler(
    private val sessionQuality: MutableState<Double>
) : (Double) -> Unit {
    override fun invoke(d: Double) {
        setPostWorkoutCheckInSessionQuality(sessionQuality, d)
    }
}
