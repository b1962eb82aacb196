/*
 * Moves the setup flow back one step. At step 0 or below it instead returns to the entry choice,
 * clearing the account error and the typed password.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class StepBackAction(
    private val step: MutableIntState,
    private val entryChosen: MutableState<Boolean>,
    private val accountError: MutableState<String?>,
    private val password: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (step.intValue > 0) step.intValue--
        else {
            entryChosen.value = false
            accountError.value = null
            password.value = ""
        }
    }
}
