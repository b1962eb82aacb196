/*
 * Writes the given flag into the shared cloud-learning state, suited to use as a toggle's change
 * callback.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class SetCloudLearning(private val cloudLearning: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        cloudLearning.value = enabled
    }
}
