/*
 * Adapts a String callback by passing each new value, together with the held avgHr state, to
 * setManualWorkoutAvgHr.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class ManualWorkoutDialogAvgHrHandler(
    private val avgHr: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setManualWorkoutAvgHr(avgHr, it)
    }
}
