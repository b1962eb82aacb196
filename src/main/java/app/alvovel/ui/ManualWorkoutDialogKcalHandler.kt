/*
 * Adapts a String callback by passing each new value, together with the held kcal state, to
 * setManualWorkoutKcal.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class ManualWorkoutDialogKcalHandler(
    private val kcal: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setManualWorkoutKcal(kcal, it)
    }
}
